/*
 * Item handler for CardActivity's amount dialog. which indexes types, so types must be the same
 * array the dialog lists; the chosen entry replaces the text of amountInput.
 */
package com.evmerel.payment;

import android.content.DialogInterface;

final class CardAmountItemListener implements DialogInterface.OnClickListener {
	private CardActivity activity;
	private String[] types;

	CardAmountItemListener(CardActivity activity, String[] types) {
		this.activity = activity;
		this.types = types;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.amountInput.setText(this.types[which]);
	}
}
