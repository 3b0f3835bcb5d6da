/*
 * Background request for a promotion's details, which PaymentDetailsActivity runs with the
 * request's name-value pairs. doInBackground sends the pairs through NetworkRequestAgent off the
 * main thread and returns the body, or logs the exception and returns null. onPostExecute runs
 * back on the main thread and loads the HTML in content only when respCode is "200".
 */
package com.evmerel.payment;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.network.NetworkRequestAgent;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fetches the promotion's details page and loads it into the details WebView. The WebView's
 * progress then hides the loading view; failures are only logged and leave it showing.
 */
final class InitialDetailsTask extends AsyncTask<NameValuePair, Void, String> {
	private PaymentDetailsActivity activity;

	InitialDetailsTask(PaymentDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(NameValuePair... nameValuePairs) {
		NetworkRequestAgent agent = new NetworkRequestAgent(activity);
		try {
			return agent.sendRequest("https://pay.example/vcoin/activityDetails", nameValuePairs);
		} catch (Exception e) {
			Log.e("PaymentDetailsActivity", "request details failed,error=" + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d("PaymentDetailsActivity", "onPostExecute result=" + result);
		try {
			// A null body, malformed JSON or any other respCode leaves the WebView unloaded; parse
			// errors only go to printStackTrace.
			JSONObject resultObj = new JSONObject(result);
			if ("200".equals(resultObj.getString("respCode"))) {
				activity.detailsWebView.loadDataWithBaseURL(null, resultObj.getString("content"), "text/html", "utf-8", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
