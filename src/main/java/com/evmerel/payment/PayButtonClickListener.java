/*
 * Handles a pay-button tap by starting the Vcoin payment, using the activity's shared isSubmitting
 * flag to turn away repeat taps.
 */
package com.evmerel.payment;

import android.view.View;

import com.evmerel.payment.util.ResourceUtil;

import java.util.Timer;

final class PayButtonClickListener implements View.OnClickListener {
	
	PaymentActivity activity;

	PayButtonClickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A tap while isSubmitting is set does nothing; otherwise ResubmitResetTask is scheduled
		// to run 1000 ms later.
		if (activity.isSubmitting) {
			return;
		}
		Timer timer = new Timer();
		timer.schedule(new ResubmitResetTask(this), 1000);
		activity.isSubmitting = true;// 为防止按钮快速重复提交的情况，引入的时间过滤器
		activity.paymentTypeName = activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_vcoin_title"));
		PaymentActivity.startVcoinPay(activity);
	}
}
