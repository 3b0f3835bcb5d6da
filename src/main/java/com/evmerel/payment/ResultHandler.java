/*
 * Drives the result screen's polling on the UI thread. handleMessage shows each countdown tick and
 * starts a query when the count reaches zero. handleAnswer reads a query's answer and either shows
 * the result or moves on to the next stage. Both work on state owned by DetectPayResultActivity:
 * resultPending, stage, primaryButton and orderInfo.
 */
package com.evmerel.payment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evmerel.payment.util.ResourceUtil;

import org.json.JSONObject;

final class ResultHandler extends Handler {
	private DetectPayResultActivity activity;

	ResultHandler(DetectPayResultActivity activity) {
		this.activity = activity;
	}

	/**
	 * A tick of ResultTimerTask; msg.obj holds the seconds left in the stage. Ticks that arrive
	 * after a result is shown are dropped, so they cannot overwrite the result's button text.
	 */
	public final void handleMessage(Message msg) {
		if (!this.activity.resultPending) {
			return;
		}
		// ResultTimerTask posts the remaining count as an Integer, so the cast unboxes it. It is
		// passed to the button's format string as text, e.g. 5 becomes "5".
		int left = (Integer) msg.obj;
		this.activity.primaryButton.setText(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_result_detecting_bt"), left + ""));
		// Only the tick that reaches 0 starts a query, so each stage queries once.
		if (left == 0) {
			DetectPayResultActivity.queryPayResult(this.activity);
		}
	}

	/**
	 * Handles an answer of ResultPollTask or PayResultQueryTask on the UI thread. Status 1 paid,
	 * 2 failed and 3 partly paid are shown, with the answer's amounts put on the order. Anything
	 * else, or no answer, counts as pending: after a stage's countdown the next stage starts, and
	 * after stage 3 the timeout is shown. The first query runs beside stage 0's countdown, so its
	 * pending answer changes nothing.
	 */
	static void handleAnswer(DetectPayResultActivity activity, String response, boolean stageEnded) {
		try {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status");
			// An answer counts only when respCode is "200" and status is 1, 2 or 3. For example,
			// status 0 or respCode "500" falls through to the pending path below.
			if ("200".equals(json.optString("respCode")) && status >= 1 && status <= 3) {
				// getLong throws when blance or needAmount is missing, and the catch then treats
				// the answer as pending.
				activity.orderInfo.setBlance(json.getLong("blance"));
				activity.orderInfo.setNeedAmount(json.getLong("needAmount"));
				// The V-coins that paid the order, as VcoinPay takes them from its own answer.
				activity.orderInfo.setDeductAmount(json.optLong("deductAmount"));
				if (json.has("rechargeOrderAmount")) {
					activity.orderInfo.setRechargeOrderAmount(json.getString("rechargeOrderAmount"));
				}
				DetectPayResultActivity.showResult(activity, status, json.optString("respMsg"));
				return;
			}
		} catch (Exception e) {
			Log.e("PaymentActivity", "pay result answer unreadable=" + response, e);
		}
		if (!stageEnded) {
			return;
		}
		// Stages 0 to 3 each get a countdown. When stage 3 ends, stage becomes 4, which shows
		// result 4 instead of restarting the timer.
		activity.stage++;
		if (activity.stage < 4) {
			activity.restartTimer();
		} else {
			DetectPayResultActivity.showResult(activity, 4, null);
		}
	}
}
