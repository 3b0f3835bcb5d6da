/*
 * Covers the promotion flow and the upload of usage events. PaymentActionDetailsInit asks
 * PayServer for a promotion and starts PaymentActionActivity. Accepting its dialog records the
 * promotion and opens PaymentDetailsActivity, whose WebView loads the server's page, and the next
 * query then yields a different promotion. The second test stores a usage event and checks that it
 * is only sent from the second order screen, after queryActivity has set
 * OrderInfo.vcoineventpoint.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.provider.PaymentUsageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import payserver.PayServer;

public class PromotionTest extends PaymentTestBase {
    /** An unrecorded promotion opens its dialog; ticking keeps the record, OK shows the server's page. */
    @Test
    public void promotionShownUntilAccepted() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PaymentActionDetailsInit(host, "1001", "u1");
        // The promotion query runs in the background, so the test waits until the host has a
        // started activity to take.
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        PaymentActionActivity action = start(PaymentActionActivity.class, shadowOf(host).getNextStartedActivity());
        assertEquals("A1001", action.activityId);
        // Ticking read-and-accept before OK is what keeps the record, so the later query returns
        // A1002 instead of A1001.
        action.dialog.findViewById(R.id.action_read_and_accept_id).performClick();
        action.dialog.findViewById(R.id.action_details_ok_id).performClick();
        assertTrue(action.isFinishing());
        Intent details = shadowOf(action).getNextStartedActivity();
        assertEquals("A1001 首充有礼 1001", details.getStringExtra("activityId") + " "
                + details.getStringExtra("title") + " " + details.getStringExtra("appId"));
        PaymentDetailsActivity page = start(PaymentDetailsActivity.class, details);
        // The page loads asynchronously, so the WebView is polled until loadDataWithBaseURL has
        // been called.
        waitFor(() -> shadowOf(page.detailsWebView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page.detailsWebView).getLastLoadDataWithBaseURL().data.contains("活动期间首次充值"));
        new PaymentActionDetailsInit(host, "1001", "u1");
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals("A1002", shadowOf(host).getNextStartedActivity().getStringExtra("activityId"));
    }

    /** Kept usage events go up only once queryActivity asks for them, and are cleared after. */
    @Test
    public void usageEventsUploadedWhenAsked() {
        // Events are kept as a JSON array string under events in the payment_usage preferences.
        PaymentUsageUtils.saveUsageData(app, "amount_show", "2");
        openOrder(order(600));
        // Nothing is uploaded on the first order screen, because queryActivity has not yet asked
        // for events.
        assertTrue(PayServer.collected().isEmpty());
        waitFor(() -> OrderInfo.vcoineventpoint);
        openOrder(order(600));
        // Events are cleared only after the upload, so an empty list means the second screen sent
        // them.
        waitFor(() -> !events().contains("amount_show"));
        assertTrue(PayServer.collected().get(0).contains("\"amount_show\""));
    }

    private String events() {
        return app.getSharedPreferences("payment_usage", 0).getString("events", "[]");
    }
}
