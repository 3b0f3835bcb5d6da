/*
 * Game-side callbacks: payResult for a purchase and rechargeResult for a recharge, each carrying
 * transNo, a success flag, a result code and a message.
 */
package com.evmerel.payment.payment;

/**
 * Implemented by the game; registered with VivoPaymentManager.
 */
public interface OnVivoPayResultListener {

	void payResult(String transNo, boolean success, String resultCode, String payMsg);

	void rechargeResult(String transNo, boolean success, String resultCode, String payMsg);
}
