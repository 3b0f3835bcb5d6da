/*
 * Configures ChannelPayment for code 7, bbk_weixin in getPayTypeByPayId, with a package, a plugin
 * apk and 262144 as the last argument.
 */
package com.evmerel.payment.weixin;

import android.app.Activity;

import com.evmerel.payment.payment.ChannelPayment;

/**
 * RechargeChoiceActivity.onActivityResult reads WeChat's answer under request code 262144.
 */
public class WinxinPay extends ChannelPayment {

	public WinxinPay(Activity activity) {
		super(activity, 7, "com.tencent.mm", "weixin_plugin.apk", 262144);
	}
}
