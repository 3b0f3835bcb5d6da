/*
 * Main-thread handler for JCardActivity. It passes each message and that activity's orderInfo to
 * CardResultHandler.handle, so both card screens react to codes the same way.
 */
package com.evmerel.payment;

import android.os.Handler;
import android.os.Message;

final class JCardHandler extends Handler {
	private JCardActivity activity;

	JCardHandler(JCardActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		CardResultHandler.handle(this.activity, this.activity.orderInfo, msg);
	}
}
