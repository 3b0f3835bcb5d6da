/*
 * Appends usage events to one JSON array stored as text in private preferences and lets the
 * reporting task read and trim it. Every access goes through synchronized static methods on the
 * class, so reading, rewriting and committing the array can't interleave between threads of one
 * process. ReportCollectMsgTask loads the array, sends it, then removes as many events as it sent.
 */
package com.evmerel.payment.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmerel.payment.util.UtilTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps usage events on the device (preferences "payment_usage", key "events": a JSON array text of
 * {event, value, time}) until ReportCollectMsgTask has sent them.
 */
public class PaymentUsageUtils {
	/**
	 * The channel codes getPayTypeByName tries, in this order; 6 is not among them.
	 */
	private static final int[] PAY_CODES = { 1, 2, 3, 4, 5, 7, 8 };

	public static synchronized void saveUsageData(Context context, String event, String value) {
		try {
			JSONArray events = loadEvents(context);
			events.put(new JSONObject().put("event", event).put("value", value).put("time", System.currentTimeMillis()));
			// commit writes synchronously before returning, on whatever thread calls
			// saveUsageData.
			prefs(context).edit().putString("events", events.toString()).commit();
		} catch (JSONException e) {
			Log.e("PaymentUsageUtils", "save usage data failed,error=" + e.getMessage());
		}
	}

	/**
	 * Channel display name -> its code as text; "" when no channel has that name.
	 */
	public static String getPayTypeByName(Context context, String name) {
		for (int code : PAY_CODES) {
			// Every code in PAY_CODES has a case in getPayTypeByPayId, so its null return is never
			// reached here; a null name matches nothing.
			if (UtilTool.getPayTypeByPayId(context, code).equalsIgnoreCase(name)) {
				return String.valueOf(code);
			}
		}
		return "";
	}

	static synchronized JSONArray loadEvents(Context context) throws JSONException {
		// A missing key starts from an empty array; stored text that is not a JSON array throws
		// JSONException to the caller.
		return new JSONArray(prefs(context).getString("events", "[]"));
	}

	/**
	 * Drops the first count events (those sent); events kept since stay.
	 */
	static synchronized void removeEvents(Context context, int count) throws JSONException {
		JSONArray events = loadEvents(context);
		JSONArray rest = new JSONArray();
		// A count at or above the length leaves an empty array. Example: with 5 stored and count
		// 3, the events at 3 and 4 are kept.
		for (int i = count; i < events.length(); i++) {
			rest.put(events.get(i));
		}
		prefs(context).edit().putString("events", rest.toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("payment_usage", Context.MODE_PRIVATE);
	}
}
