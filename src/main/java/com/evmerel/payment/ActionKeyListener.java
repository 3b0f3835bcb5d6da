/*
 * Key handler for the promotion dialog. It returns true for Back so the dialog's own Back handling
 * does not run as well, and returns false for any other key. The dialog is closed before
 * PaymentActionActivity finishes.
 */
package com.evmerel.payment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the dialog closes it and its activity; other keys keep the default handling.
 */
final class ActionKeyListener implements DialogInterface.OnKeyListener {
	private PaymentActionActivity activity;

	ActionKeyListener(PaymentActionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.closeActionDetailsDialog();
			activity.finish();
			return true;
		}
		return false;
	}
}
