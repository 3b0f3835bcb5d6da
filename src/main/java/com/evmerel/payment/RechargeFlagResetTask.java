package com.evmerel.payment;

import java.util.Timer;
import java.util.TimerTask;

final class RechargeFlagResetTask extends TimerTask {
	private RechargeChoiceActivity activity;
	private Timer timer;

	RechargeFlagResetTask(RechargeChoiceActivity activity, Timer timer) {
		this.activity = activity;
		this.timer = timer;
	}

	/**
	 * Clears the activity's tap guard directly. It runs on the Timer thread, and cancels its
	 * single-use Timer so that thread ends.
	 */
	public final void run() {
		this.activity.timerStarted = false;
		this.timer.cancel();
	}
}
