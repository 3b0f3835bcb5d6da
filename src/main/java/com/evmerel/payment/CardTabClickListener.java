/*
 * Click handler for one of CardActivity's three carrier tabs, built with that tab's index. A tap
 * marks only its own tab as selected and copies the carrier's values into the activity:
 * cardTypeIndex, cardTypeId, and the number and password lengths used by CardNumberWatcher. It
 * then rewrites the length tip and the service tip with those values and clears the amount.
 */
package com.evmerel.payment;

import android.view.View;
import android.view.View.OnClickListener;

import com.evmerel.payment.util.ResourceUtil;

/**
 * Carrier tab: 0 mobile (yd), 1 unicom (lt), 2 telecom (dx).
 */
final class CardTabClickListener implements OnClickListener {
	/**
	 * All three arrays are indexed by the tab index, so their entries must stay in the same
	 * carrier order.
	 */
	private static final String[] CARRIERS = { "yd", "lt", "dx" };
	private static final int[] NUM_LENGTHS = { 17, 15, 19 };
	private static final int[] PWD_LENGTHS = { 18, 19, 18 };
	private CardActivity activity;
	private int index;

	CardTabClickListener(CardActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	public final void onClick(View view) {
		this.activity.ydTab.setSelected(this.index == 0);
		this.activity.ltTab.setSelected(this.index == 1);
		this.activity.dxTab.setSelected(this.index == 2);
		// cardTypeIndex 1 to 3 picks the carrier's amount list in CardActivity.onClick.
		this.activity.cardTypeIndex = this.index + 1;
		// Example: index 1 gives cardTypeId "100002", number length 15 and password length 19.
		this.activity.cardTypeId = "10000" + (this.index + 1);
		this.activity.cardNumLength = NUM_LENGTHS[this.index];
		this.activity.cardPwdLength = PWD_LENGTHS[this.index];
		this.activity.cardLenTip.setText(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_card_tip3"),
				this.activity.cardNumLength + "", this.activity.cardPwdLength + ""));
		this.activity.csTip.setText(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_card_tip4"),
				this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_client_server_" + CARRIERS[this.index]))));
		// Amounts differ between carriers, so the chosen one is cleared.
		this.activity.amountInput.setText("");
	}
}
