/*
 * Runs one form post off the UI thread, using the pairs passed to execute. The activity reference
 * only serves as the Context for the network agent.
 */
package com.evmerel.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.network.NetworkRequestAgent;

import org.apache.http.NameValuePair;

/**
 * Posts a V-coin payment's details after it succeeded. The answer and any failure are only logged.
 */
final class PostPayInfoTask extends AsyncTask<NameValuePair, Void, String> {
	private PaySuccActivity activity;

	PostPayInfoTask(PaySuccActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(NameValuePair... params) {
		// Stays null when sendRequest throws, since every failure comes out as a RuntimeException,
		// so the log then shows result=null.
		String result = null;
		try {
			result = new NetworkRequestAgent(activity).sendRequest("https://pay.service.example/vcoin/postPayInfo", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("PaymentActivity", "postPayInfo result=" + result);
		return result;
	}
}
