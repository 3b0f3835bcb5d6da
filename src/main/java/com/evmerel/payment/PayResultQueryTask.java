/*
 * Background query of a payment's result for DetectPayResultActivity. doInBackground sends the
 * given pairs through NetworkRequestAgent and returns the body, or logs and returns null.
 * onPostExecute hands that body, null included, to ResultHandler.handleAnswer with true as the
 * third argument.
 */
package com.evmerel.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.network.NetworkRequestAgent;

import org.apache.http.NameValuePair;

/**
 * The query at the end of each stage's countdown.
 */
final class PayResultQueryTask extends AsyncTask<NameValuePair, Void, String> {
	private DetectPayResultActivity activity;

	PayResultQueryTask(DetectPayResultActivity activity) {
		this.activity = activity;
	}

	protected String doInBackground(NameValuePair... pairs) {
		try {
			return new NetworkRequestAgent(this.activity).sendRequest("https://pay.service.example/vcoin/queryPayResult", pairs);
		} catch (Exception e) {
			Log.e("PaymentActivity", "query pay result failed", e);
			return null;
		}
	}

	protected void onPostExecute(String result) {
		ResultHandler.handleAnswer(this.activity, result, true);
	}
}
