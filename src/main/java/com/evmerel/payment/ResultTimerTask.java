/*
 * Runs on its own thread and shares countdown with the activity. It hands each value to the UI
 * thread through the activity's handler.
 */
package com.evmerel.payment;

import com.evmerel.payment.util.UtilTool;

/**
 * Counts the stage's countdown down once a second and posts each value to the activity's
 * handler, which queries the result at 0. An interrupt from restartTimer or showResult stops it.
 */
final class ResultTimerTask implements Runnable {
	private DetectPayResultActivity activity;

	ResultTimerTask(DetectPayResultActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		try {
			// Sleeps before each decrement, so a countdown of 5 posts 4, 3, 2, 1, 0 about a second
			// apart and stops after posting 0.
			while (this.activity.countdown > 0) {
				Thread.sleep(1000L);
				this.activity.countdown--;
				UtilTool.handlerMessage(this.activity.handler, 0, this.activity.countdown);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
