/*
 * Finishes the payment details activity whenever the view it is attached to is clicked.
 */
package com.evmerel.payment;

import android.view.View;

final class PaymentDetailsCloseListener implements View.OnClickListener {
    private PaymentDetailsActivity activity;

    PaymentDetailsCloseListener(PaymentDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
