/*
 * Configures ChannelPayment for code 2, bbk_uppay in getPayTypeByPayId, with a package and a
 * plugin apk name.
 */
package com.evmerel.payment.uppay;

import android.app.Activity;

import com.evmerel.payment.payment.ChannelPayment;

public class Uppay extends ChannelPayment {

	public Uppay(Activity activity) {
		super(activity, 2, "com.unionpay.uppay", "uppay_plugin.apk", 2);
	}
}
