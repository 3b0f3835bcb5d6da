/*
 * Clears the activity's timerStarted guard through the listener, on the Timer thread, once the
 * delay ends.
 */
package com.evmerel.payment;

import java.util.TimerTask;

final class RechargeResetTask extends TimerTask {
	private RechargeClickListener owner;

	RechargeResetTask(RechargeClickListener listener) {
		this.owner = listener;
	}

	public final void run() {
		this.owner.activity.timerStarted = false;
	}
}
