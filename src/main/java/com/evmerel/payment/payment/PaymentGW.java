/*
 * Picks one PaymentType implementation from a payment type name and forwards payment, recharge and
 * failure calls to it. The constructor compares the name, ignoring case, with seven string
 * resources and builds the matching channel with the activity. Because every check runs, a later
 * match replaces an earlier one; with no match, the channel stays null. The no-argument
 * constructor also leaves it null, so the forwarding methods need an instance built with a
 * recognized name, since each of them dereferences the channel.
 */
package com.evmerel.payment.payment;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.evmerel.payment.alipay.Alipay;
import com.evmerel.payment.cardpay.CardPay;
import com.evmerel.payment.jcardpay.JCardPay;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.tenpay.TencentPay;
import com.evmerel.payment.uppay.Uppay;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.vcoinpay.VcoinPay;
import com.evmerel.payment.weixin.WinxinPay;

public class PaymentGW {

	private PaymentType currentPayment;

	public PaymentGW() {
	}

	public PaymentGW(Activity activity, String paymentTypeName) {
		Log.d("PaymentTypeActivity", "payment_type=" + paymentTypeName);
		// Each label is looked up by resource name at call time, so the name must equal the string
		// for the current locale. For example, a name equal to the bbk_alipay text selects Alipay.
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_alipay")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new Alipay(activity);
		}
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_uppay")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new Uppay(activity);
		}
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_tencent")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new TencentPay(activity);
		}
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_card")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new CardPay(activity);
		}
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_game_card")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new JCardPay(activity);
		}
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_vcoin_title")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new VcoinPay(activity);
		}
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_weixin")).equalsIgnoreCase(paymentTypeName)) {
			this.currentPayment = new WinxinPay(activity);
		}
	}

	public void payment(Activity activity, Handler handler, OrderInfo orderInfo) {
		this.currentPayment.startpayment(activity, handler, orderInfo);
	}
	
	/**
	 * Calls startpayment, not startRecharge, so a recharge takes exactly the same path as a
	 * payment.
	 */
	public void recharge(Activity activity, Handler handler, OrderInfo orderInfo) {
		this.currentPayment.startpayment(activity, handler, orderInfo);
	}

	/**
	 * Hands the order and the result text to the channel's dealWithPayFailed.
	 */
	public void failPayment(OrderInfo orderInfo, String result) {
		this.currentPayment.dealWithPayFailed(orderInfo, result);
	}
}
