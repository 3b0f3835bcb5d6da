/*
 * Handles a tap on a pay-type row of the recharge screen. The row must be a HashMap<String,
 * String>, or the cast throws ClassCastException. Its "ItemText" value is set as the title and as
 * selectedPayType, then PaymentRechargeActivity.onPayPickItem is called.
 */
package com.evmerel.payment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.HashMap;

final class PaymentRechargeItemClickListener implements
		OnItemClickListener {
	private PaymentRechargeActivity	activity;

	PaymentRechargeItemClickListener(PaymentRechargeActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,int positon, long id) {
		HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(positon);
		activity.setTitle(item.get("ItemText"));
		// onPayPickItem receives only the activity, so the pick reaches it through this field.
		activity.selectedPayType = item.get("ItemText");
		Log.d("PaymentRechargeActivity","payment_type="+activity.selectedPayType+",ItemText="+item.get("ItemText"));
		PaymentRechargeActivity.onPayPickItem(activity);
    }
}
