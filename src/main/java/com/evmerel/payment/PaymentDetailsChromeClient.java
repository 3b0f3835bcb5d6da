/*
 * Hides the loading progress view and shows the details WebView on every progress report, whatever
 * its value, so the page appears as soon as loading starts.
 */
package com.evmerel.payment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class PaymentDetailsChromeClient extends WebChromeClient {
    private PaymentDetailsActivity activity;

    PaymentDetailsChromeClient(PaymentDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        activity.loadProgress.setVisibility(View.GONE);
        activity.detailsWebView.setVisibility(View.VISIBLE);
    }

}
