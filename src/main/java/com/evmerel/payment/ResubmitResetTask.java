/*
 * Timer task that, when run, clears the payment activity's isSubmitting flag, reached through the
 * given PayButtonClickListener.
 */
package com.evmerel.payment;

import java.util.TimerTask;

final class ResubmitResetTask extends TimerTask {
    private PayButtonClickListener holder;

    ResubmitResetTask(PayButtonClickListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.activity.isSubmitting = false;
    }
}
