/*
 * A handler tied to one PaymentHelper that acts on a single message kind and drops the rest;
 * senders post to it from any thread, for instance through UtilTool.handlerMessage.
 */
package com.evmerel.payment.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings PaymentHelper's messages onto the main thread: 2 = silent install failed, offer the
 * plugin file (obj) to the user.
 */
public class PaymentHandler extends Handler {
	private PaymentHelper helper;

	public PaymentHandler(PaymentHelper helper) {
		// Without an explicit looper, a handler built on a worker thread that has no looper would
		// throw on construction.
		super(Looper.getMainLooper());
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other what is ignored.
		if (msg.what == 2) {
			helper.showInstallAppDialog((String) msg.obj);
		}
	}
}
