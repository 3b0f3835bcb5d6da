/*
 * Title back button of CardActivity. Because it routes through onBackPressed, any change to that
 * activity's back handling also applies to this button.
 */
package com.evmerel.payment;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The title's back button does what the system Back key does.
 */
final class CardBackClickListener implements OnClickListener {
	private CardActivity activity;

	CardBackClickListener(CardActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.onBackPressed();
	}
}
