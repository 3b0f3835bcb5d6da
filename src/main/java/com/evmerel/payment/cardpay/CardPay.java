/*
 * Uses channel type and request code 4 with no plugin file. doPayment skips
 * startActivityForResult, posts what=0 with "#0" to the callback handler, and reports success.
 */
package com.evmerel.payment.cardpay;

import android.app.Activity;

import com.evmerel.payment.payment.ChannelPayment;
import com.evmerel.payment.util.UtilTool;

/**
 * Phone card. The card was already submitted with the init request, so there is no outside app
 * (the host's own package stands in for it) and doPayment only tells the screen to check the
 * result.
 */
public class CardPay extends ChannelPayment {

	public CardPay(Activity activity) {
		super(activity, 4, activity.getPackageName(), null, 4);
	}

	public boolean doPayment(String orderSign) {
		UtilTool.handlerMessage(this.callback, 0, "#0");
		return true;
	}
}
