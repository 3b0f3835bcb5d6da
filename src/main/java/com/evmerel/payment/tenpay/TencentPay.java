/*
 * Configures ChannelPayment with code 8, which getPayTypeByPayId names bbk_tencent, plus a
 * package, a plugin apk and 8 again.
 */
package com.evmerel.payment.tenpay;

import android.app.Activity;

import com.evmerel.payment.payment.ChannelPayment;

public class TencentPay extends ChannelPayment {

	public TencentPay(Activity activity) {
		super(activity, 8, "com.tenpay.android.service", "tenpay_plugin.apk", 8);
	}
}
