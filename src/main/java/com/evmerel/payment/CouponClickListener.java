/*
 * Opens the coupon screen from the payment screen. It records a usage event, then starts
 * TicketActivity for a result with the activity's current order under "orderInfo", using
 * TicketActivity.mBackResult as the request code.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.evmerel.payment.provider.PaymentUsageUtils;

final class CouponClickListener implements OnClickListener {
	private PaymentActivity activity;
	
	CouponClickListener(PaymentActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		Log.d("PaymentActivity", "bbk_vcoin_chose_layout onClick");
		PaymentUsageUtils.saveUsageData(activity, "payorder_click_coupon", "1");
		Intent intent = new Intent(activity, TicketActivity.class);
		intent.putExtra("orderInfo", activity.orderInfo);
		activity.startActivityForResult(intent, TicketActivity.mBackResult);
	}
}
