/*
 * Queries the pay or recharge result once off the UI thread. It hands the answer to
 * ResultHandler.handleAnswer with stageEnded false, so a pending or failed answer leaves the
 * countdown running.
 */
package com.evmerel.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.model.OrderInfo;

import java.net.URL;

/**
 * The first result query, sent as the screen opens.
 */
final class ResultPollTask extends AsyncTask<URL, Void, String> {
	private DetectPayResultActivity activity;

	ResultPollTask(DetectPayResultActivity activity) {
		this.activity = activity;
	}

	protected String doInBackground(URL... urls) {
		try {
			// The static OrderInfo.mIsRecharge flag picks the recharge query over the payment
			// query, for the same order and payment type.
			if (OrderInfo.mIsRecharge) {
				return this.activity.paymentHelper.detectRechargeResult(this.activity.orderInfo, this.activity.orderInfo.getPaymentType());
			}
			return this.activity.paymentHelper.detectPayResult(this.activity.orderInfo, this.activity.orderInfo.getPaymentType());
		} catch (Exception e) {
			Log.e("PaymentActivity", "detect pay result failed", e);
			return null;
		}
	}

	protected void onPostExecute(String result) {
		ResultHandler.handleAnswer(this.activity, result, false);
	}
}
