package com.evmerel.payment;

import java.util.TimerTask;

final class RechargeFlagResetTask extends TimerTask {
	private RechargeChoiceActivity activity;

	RechargeFlagResetTask(RechargeChoiceActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clears the activity's tap guard directly. It runs on the Timer thread.
	 */
	public final void run() {
		this.activity.timerStarted = false;
	}
}
