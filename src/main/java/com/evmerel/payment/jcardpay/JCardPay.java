/*
 * Keeps CardPay's request code 4 and host-package helper. It only changes paymentType to 5 after
 * the parent constructor has run.
 */
package com.evmerel.payment.jcardpay;

import android.app.Activity;

import com.evmerel.payment.cardpay.CardPay;

/**
 * Game card: the phone card's flow under its own channel code.
 */
public class JCardPay extends CardPay {

	public JCardPay(Activity activity) {
		super(activity);
		this.paymentType = 5;
	}
}
