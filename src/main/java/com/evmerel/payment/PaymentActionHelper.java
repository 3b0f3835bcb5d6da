/*
 * Holds only the PaymentActionActivity passed to its constructor, and has no methods.
 */
package com.evmerel.payment;

/**
 * Keeps the promotion screen it is made for; the screen builds it in its constructor.
 */
final class PaymentActionHelper {
	private PaymentActionActivity activity;

	PaymentActionHelper(PaymentActionActivity activity) {
		this.activity = activity;
	}
}
