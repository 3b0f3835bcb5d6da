/*
 * Subclasses only choose a channel code, app package, plugin file name and request code. This
 * class builds the ChannelPaymentHelper for them and fills the shared PaymentType fields.
 * startRecharge takes the same path as startpayment, because InitialAlipayTask makes the
 * pay-or-recharge choice through OrderInfo.mIsRecharge.
 */
package com.evmerel.payment.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.evmerel.payment.model.OrderInfo;

/**
 * Shared by the channels: keeps the screen, handler and order, then runs prepareForPayment.
 * doPayment starts the channel's outside app for result with the signed order; the answer comes
 * back to the starting screen's onActivityResult under requestCode.
 */
public abstract class ChannelPayment extends PaymentType {
	private int requestCode;

	protected ChannelPayment(Activity activity, int paymentType, String appPackage, String assetsName, int requestCode) {
		this.context = activity;
		this.paymentType = paymentType;
		this.requestCode = requestCode;
		this.paymentHelper = new ChannelPaymentHelper(activity, appPackage, assetsName);
	}

	public void startpayment(Activity activity, Handler handler, OrderInfo orderInfo) {
		// Replaces the constructor's activity, so the result goes to the screen that starts this
		// payment.
		this.context = activity;
		this.callback = handler;
		this.orderInfo = orderInfo;
		prepareForPayment();
	}

	public void startRecharge(Activity activity, Handler handler, OrderInfo orderInfo) {
		startpayment(activity, handler, orderInfo);
	}

	public boolean doPayment(String orderSign) {
		Intent intent = new Intent();
		intent.setPackage(this.paymentHelper.getAppPackageName());
		intent.putExtra("order_sign", orderSign);
		// Sends the recharge order number, which InitialAlipayTask stored from the init answer,
		// along with the signature.
		intent.putExtra("rechargeOrderNumber", this.orderInfo.getRechargeOrderNumber());
		this.context.startActivityForResult(intent, this.requestCode);
		return true;
	}
}
