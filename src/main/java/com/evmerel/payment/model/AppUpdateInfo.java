/*
 * Parses the update check answer once, in the constructor. A malformed body throws JSONException,
 * while missing keys read as empty strings and give false.
 */
package com.evmerel.payment.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update server's answer: {respCode, verCode, forceUpdate}. forceUpdate "1" on a "200" answer
 * means the update is required.
 */
public class AppUpdateInfo {
	private boolean updateRequired;

	public AppUpdateInfo(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		updateRequired = "200".equals(obj.optString("respCode")) && "1".equals(obj.optString("forceUpdate"));
	}

	public boolean isUpdateRequired() {
		return updateRequired;
	}
}
