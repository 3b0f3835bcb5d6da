/*
 * Overrides doPayment to run the debit asynchronously and to report through a started activity
 * rather than a return value. The paymentHelper, orderInfo and context it uses come from
 * ChannelPayment.
 */
package com.evmerel.payment.vcoinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.evmerel.payment.PaySuccActivity;
import com.evmerel.payment.payment.ChannelPayment;

import org.json.JSONObject;

/**
 * V-coin balance. No outside app (the host's own package stands in for it); doPayment debits the
 * balance through /vcoin/epay off the main thread and shows the outcome on PaySuccActivity, whose
 * pay_result comes back to the starting screen.
 */
public class VcoinPay extends ChannelPayment {

	public VcoinPay(Activity activity) {
		// The final 3 equals the request code doPayment uses below; null takes the place the other
		// channels fill with an apk name.
		super(activity, 3, activity.getPackageName(), null, 3);
	}

	/**
	 * orderSign is unused. It returns true at once, before the debit has run, so the return value
	 * only says the task was started.
	 */
	public boolean doPayment(String orderSign) {
		new AsyncTask<Void, Void, JSONObject>() {
			protected JSONObject doInBackground(Void... params) {
				return paymentHelper.doVcoinPay(orderInfo);
			}

			/**
			 * vcoinpay_result 0 is paid; a refusal or no answer is 1.
			 */
			protected void onPostExecute(JSONObject result) {
				int payResult = 1;
				// A null result or any respCode other than "200" leaves payResult at 1 and the
				// order's balance fields unchanged.
				if (result != null && "200".equals(result.optString("respCode"))) {
					// optLong yields 0 for a missing field, so a success answer without blance
					// stores 0.
					orderInfo.setBlance(result.optLong("blance"));
					orderInfo.setDeductAmount(result.optLong("deductAmount"));
					payResult = 0;
				}
				Intent intent = new Intent(context, PaySuccActivity.class);
				intent.putExtra("orderInfo", orderInfo);
				intent.putExtra("vcoinpay_result", payResult);
				context.startActivityForResult(intent, 3);
			}
		}.execute();
		return true;
	}
}
