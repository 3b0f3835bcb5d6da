/*
 * Maps a result code string to its user-facing message by plain comparison; constant-first equals
 * makes a null or unknown code fall to the last message instead of throwing.
 */
package com.evmerel.payment.util;

/**
 * Messages for the result codes handed back to the game.
 */
public class Constants {

	public static String getErrorMsg(String code) {
		if ("9000".equals(code)) {
			return "支付成功";
		} else if ("4000".equals(code)) {
			return "支付初始化失败";
		} else if ("4001".equals(code)) {
			return "网络连接失败，请检查网络";
		} else if ("4006".equals(code)) {
			return "支付失败，请稍后重试";
		} else if ("6000".equals(code)) {
			return "支付服务需要更新";
		} else if ("6001".equals(code)) {
			return "用户取消支付";
		}
		return "系统错误";
	}
}
