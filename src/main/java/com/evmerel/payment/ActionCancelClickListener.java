/*
 * Cancel button of PaymentActionActivity's promotion dialog. It closes the dialog before
 * finishing, the same order the key and OK handlers use.
 */
package com.evmerel.payment;

import android.view.View;

/**
 * Closes the dialog and its activity.
 */
final class ActionCancelClickListener implements View.OnClickListener {
	private PaymentActionActivity activity;

	ActionCancelClickListener(PaymentActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.closeActionDetailsDialog();
		activity.finish();
	}
}
