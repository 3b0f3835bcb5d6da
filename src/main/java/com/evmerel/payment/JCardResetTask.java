/*
 * TimerTask that clears JCardActivity's submitting flag, so submit works again after a tap set it.
 */
package com.evmerel.payment;

import java.util.TimerTask;

final class JCardResetTask extends TimerTask {
	private JCardActivity activity;

	JCardResetTask(JCardActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the Timer thread one second after a tap and reopens the submit guard.
	 */
	public final void run() {
		this.activity.submitting = false;
	}
}
