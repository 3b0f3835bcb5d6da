/*
 * Listens to the promotion's agreement check box. On every toggle it stores the new state under
 * the activity's current activityId and records a usage event.
 */
package com.evmerel.payment;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evmerel.payment.provider.PaymentUsageUtils;
import com.evmerel.payment.util.UtilTool;

/**
 * Records the accept state under the promotion's id, so an accepted promotion is not offered
 * again by PaymentActionDetailsInit.
 */
final class ReadProtocolCheckListener implements CompoundButton.OnCheckedChangeListener {
	private PaymentActionActivity activity;

	/**
	 * The check box is not kept; onCheckedChanged gets its state.
	 */
	ReadProtocolCheckListener(PaymentActionActivity activity, CheckBox checkBox) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// activityId is read at each toggle, so if the activity's id changes, later clicks are
		// recorded under the new id.
		UtilTool.setShprefsaAtionRecord(activity, activity.activityId, isChecked);
		PaymentUsageUtils.saveUsageData(activity, "popups_check", isChecked ? "1" : "0");
	}
}
