/*
 * Handles a tap on a payment-type row. The row must be a HashMap<String, String>, or the cast
 * throws ClassCastException. Its "ItemText" value becomes the activity title and its
 * selectedPayType before PaymentActivity.onPayPickItem is called with the activity.
 */
package com.evmerel.payment;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.HashMap;

final class PaymentActivityItemClickListener implements
		OnItemClickListener {
	private PaymentActivity	activity;

	PaymentActivityItemClickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemClick(AdapterView<?> parent, View view,int positon, long id) {
		HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(positon);
		activity.setTitle(item.get("ItemText"));
		// The call below passes only the activity, so this field is how the pick reaches
		// onPayPickItem.
		activity.selectedPayType = item.get("ItemText");
		Log.d("PaymentActivity","payment_type="+activity.selectedPayType+",ItemText="+item.get("ItemText"));
		PaymentActivity.onPayPickItem(activity);
    }
}
