/*
 * On click, reports code "6001" and the message Constants gives for it through the recharge
 * activity's failForPay.
 */
package com.evmerel.payment;

import android.view.View;

import com.evmerel.payment.util.Constants;

final class PaymentRechargeCancelListener implements View.OnClickListener {
	private PaymentRechargeActivity activity;

	PaymentRechargeCancelListener(PaymentRechargeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.failForPay("6001", Constants.getErrorMsg("6001"));
	}
}
