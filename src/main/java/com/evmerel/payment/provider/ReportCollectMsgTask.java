/*
 * Runs one upload of the stored usage events in the background and trims the store only on
 * success. It reads the array through PaymentUsageUtils and sends it with the device id and model.
 * On respCode "200" it removes exactly that many events from the front. Any failure leaves the
 * store untouched for the next run.
 */
package com.evmerel.payment.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.network.NetworkRequestAgent;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the kept usage events to collectMsg and drops them once the server answers "200".
 */
public class ReportCollectMsgTask extends AsyncTask<Void, Void, Boolean> {
	private Context context;

	public ReportCollectMsgTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... unused) {
		try {
			JSONArray events = PaymentUsageUtils.loadEvents(context);
			// With nothing stored, no request is made and the task reports false.
			if (events.length() == 0) {
				return false;
			}
			DeviceInfo deviceInfo = new DeviceInfo(context);
			NameValuePair[] params = new NameValuePair[] { new BasicNameValuePair("version", "1.0.0"),
					new BasicNameValuePair("imei", deviceInfo.getDeviceId()), new BasicNameValuePair("model", deviceInfo.getDeviceModel()),
					new BasicNameValuePair("events", events.toString()) };
			String response = new NetworkRequestAgent(context).sendRequest("https://pay.example/vcoin/collectMsg", params);
			// A body that is not a JSON object throws and is caught below, so the events stay
			// stored.
			if ("200".equals(new JSONObject(response).optString("respCode"))) {
				// Uses the length read before the request, so events saved while it was in flight
				// are kept.
				PaymentUsageUtils.removeEvents(context, events.length());
				return true;
			}
		} catch (Exception e) {
			Log.e("ReportCollectMsgTask", "report usage data failed,error=" + e.getMessage());
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.d("ReportCollectMsgTask", "report usage data result=" + result);
	}
}
