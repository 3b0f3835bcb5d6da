/*
 * Alipay channel. Channel type and request code are both 1, and the helper gets the Alipay app
 * package and a bundled plugin file name.
 */
package com.evmerel.payment.alipay;

import android.app.Activity;

import com.evmerel.payment.payment.ChannelPayment;

public class Alipay extends ChannelPayment {

	public Alipay(Activity activity) {
		super(activity, 1, "com.eg.android.AlipayGphone", "alipay_plugin.apk", 1);
	}
}
