/*
 * Handles a payment result message whose obj is a string holding message text and a code joined by
 * "#". A what of 0, and any code under what 1 that is not listed, hand the order to
 * DetectPayResultActivity and finish this activity. A what of 2 only shows a toast. Any exception
 * while handling, such as a missing code part, is caught and printed.
 */
package com.evmerel.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evmerel.payment.provider.PaymentUsageUtils;

final class RechargeResultHandler extends Handler {
	private RechargeChoiceActivity activity;

	RechargeResultHandler(RechargeChoiceActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		try {
			this.activity.amountEdit.requestFocus();
			String msgStr = (String) msg.obj;
			String[] array = msgStr.split("#");
			Intent intent;
			// Every message records a usage event with its what value before the switch runs, even
			// one that matches no case.
			PaymentUsageUtils.saveUsageData(this.activity, "amount_result", msg.what + "");
			switch (msg.what) {
			case 0:
				intent = new Intent(this.activity, DetectPayResultActivity.class);
				intent.putExtra("orderInfo", this.activity.orderInfo);
				// This is the same hand-off as the last branch of case 1, started unconditionally
				// when what is 0.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				this.activity.startActivity(intent);
				this.activity.finish();
				break;
			case 1:
				// Codes 6000, 6002 and 9999 show the text part as a toast and keep the user on the
				// page.
				if (("6000".equals(array[1])) || ("6002".equals(array[1])) || ("9999".equals(array[1]))) {
					Toast.makeText(this.activity, array[0], Toast.LENGTH_LONG).show();
				} else if (("6001".equals(array[1])) || ("66200003".equals(array[1])) || ("4000".equals(array[1]))) {
					// these codes leave the page as it is
				} else if ("4012".equals(array[1])) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					// Code 4012 returns a fail bundle to the caller directly, without going
					// through the result check.
					bundle.putString("pay_result", "fail");
					bundle.putParcelable("orderInfo", this.activity.orderInfo);
					resultIntent.putExtra("pay_result", bundle);
					this.activity.setResult(Activity.RESULT_OK, resultIntent);
					this.activity.finish();
				} else {
					// The result check's answer goes straight to this screen's caller, and this
					// activity finishes right away in any case.
					intent = new Intent(this.activity, DetectPayResultActivity.class);
					intent.putExtra("orderInfo", this.activity.orderInfo);
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					this.activity.startActivity(intent);
					this.activity.finish();
				}
				break;
			case 2:
				if (!array[0].equals("")) {
					Toast.makeText(this.activity, array[0], Toast.LENGTH_LONG).show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
