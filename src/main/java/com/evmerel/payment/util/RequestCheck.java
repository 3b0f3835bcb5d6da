/*
 * Derives a request check value from a URL and its parameters, reusing UtilTool's sorted query
 * text and MD5.
 */
package com.evmerel.payment.util;

import java.util.Map;

public class RequestCheck {

	/**
	 * The request check value (xid): MD5 hex of url + "?" + the sorted k=v text of the map.
	 */
	public static String getValueForPostRequest(String url, Map<String, String> params) {
		// The same parameters in any map order give the same value, since sortedQuery sorts the
		// keys.
		return UtilTool.md5(url + "?" + UtilTool.sortedQuery(params));
	}
}
