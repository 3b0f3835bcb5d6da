/*
 * Main-thread handler for CardActivity's messages. handleMessage passes the activity and its
 * orderInfo to the static handle, and JCardHandler reuses that method for the game card screen.
 * Message 0 and most codes of message 1 open DetectPayResultActivity. Some codes of message 1 only
 * show a toast or do nothing. Code 4012 finishes the screen with a fail bundle, and message 2 only
 * shows its text.
 */
package com.evmerel.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evmerel.payment.model.OrderInfo;

final class CardResultHandler extends Handler {
	private CardActivity activity;

	CardResultHandler(CardActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		handle(this.activity, this.activity.orderInfo, msg);
	}

	/**
	 * Shared with JCardHandler. msg.obj is "text#code" as for RechargeResultHandler; a message
	 * without "#" throws on array[1], and the catch drops it.
	 */
	static void handle(Activity activity, OrderInfo orderInfo, Message msg) {
		try {
			// Example: "x#6000" splits into ["x", "6000"], so array[0] is the text and array[1]
			// the code.
			String[] array = ((String) msg.obj).split("#");
			// what values other than 0, 1 and 2 fall through the switch and are ignored.
			switch (msg.what) {
			case 1:
				// These codes show the text as a toast and stay on this page.
				if (("6000".equals(array[1])) || ("6002".equals(array[1])) || ("9999".equals(array[1]))) {
					Toast.makeText(activity, array[0], Toast.LENGTH_LONG).show();
					break;
				}
				// these codes leave the page as it is
				if (("6001".equals(array[1])) || ("66200003".equals(array[1])) || ("4000".equals(array[1]))) {
					break;
				}
				if ("4012".equals(array[1])) {
					// 4012 finishes with RESULT_OK, and the "fail" outcome travels inside the
					// pay_result bundle.
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("pay_result", "fail");
					bundle.putParcelable("orderInfo", orderInfo);
					resultIntent.putExtra("pay_result", bundle);
					activity.setResult(Activity.RESULT_OK, resultIntent);
					activity.finish();
					break;
				}
				// Any other code goes on to the result check, as message 0 does.
			case 0:
				// The result check's answer goes straight to this screen's caller.
				Intent intent = new Intent(activity, DetectPayResultActivity.class);
				intent.putExtra("orderInfo", orderInfo);
				// The card screens are opened with startActivityForResult, so this flag sends the
				// check's result past this screen to PaymentActivity or PaymentRechargeActivity;
				// that is why this screen finishes at once.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				activity.startActivity(intent);
				activity.finish();
				break;
			case 2:
				// An empty text part shows nothing.
				if (!array[0].equals("")) {
					Toast.makeText(activity, array[0], Toast.LENGTH_LONG).show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
