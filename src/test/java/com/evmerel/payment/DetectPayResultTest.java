/*
 * Drives DetectPayResultActivity through each order status that PayServer can report. The helper
 * first places a real order request through NetworkRequestAgent. It then sets that order's status
 * on PayServer and opens the result screen with an OrderInfo that points at the order. For every
 * status except "0", the helper waits until resultPending clears, so the assertions read settled
 * text. The pending test instead shortens the stage and countdown itself and waits for the
 * timeout. The tests read the screen's title, content and buttons, then its result Intent or the
 * next activity it starts.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.network.NetworkRequestAgent;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import payserver.PayServer;

public class DetectPayResultTest extends PaymentTestBase {

    /** Opens the result screen on a new Alipay recharge order of 20.00 in the given server status. */
    private DetectPayResultActivity detect(String status, long needAmount) {
        // The default path sends rechargeAmount 2000 with a price of 2000 fen, which is why the
        // Alipay content reads 20.00 on both sides.
        return detect(status, needAmount, 2000, "/vcoin/getChannelParams", new BasicNameValuePair("rechargeAmount", "2000"));
    }

    /** The same for an order of that price made by the init or card request at that path. */
    private DetectPayResultActivity detect(String status, long needAmount, long price, String path, BasicNameValuePair request) {
        // The request must come first, so that PayServer.lastOrder() names the order whose status
        // is set next. The card fields go on every path, whichever request is being made.
        new NetworkRequestAgent(app).sendRequest("https://pay.service.example" + path, request,
                new BasicNameValuePair("uid", "u1"), new BasicNameValuePair("orderAmount", "" + price),
                new BasicNameValuePair("payChannel", "1"), new BasicNameValuePair("cardNumber", "1"), new BasicNameValuePair("cardPasswd", "1"));
        // needAmount only shows for status "3": 500 fen renders as "还需支付5.00元" against the 20.00
        // order.
        PayServer.setOrderStatus(PayServer.lastOrder(), status, needAmount);
        OrderInfo info = new OrderInfo();
        info.setTransNo("G1");
        info.setPrice(price);
        info.setPaymentType(1);
        info.setRechargeOrderNumber(PayServer.lastOrder());
        DetectPayResultActivity screen = start(DetectPayResultActivity.class, new Intent().putExtra("orderInfo", info));
        // Status "0" never stops being pending on its own, so waiting here would hit the 15 s
        // timeout. That test drives the stages itself instead.
        if (!"0".equals(status)) {
            waitFor(() -> !screen.resultPending);
        }
        return screen;
    }

    /** Paid: success screen with what was recharged and paid, and the primary button hands back success with 9000. */
    @Test
    public void paidOrderReturnsSuccess() {
        // The card order of 600 fen checks the content text on a second request path: 600 renders
        // as 6.00 for both the recharged and the paid amount.
        DetectPayResultActivity gameCard = detect("1", 0, 600, "/vcoin/submitCZK", new BasicNameValuePair("cardType", "100004"));
        assertEquals("充值6.00元，支付6.00V币", gameCard.contentView.getText().toString());
        DetectPayResultActivity screen = detect("1", 0);
        assertEquals(app.getString(R.string.bbk_rechange_pay_successful), screen.titleView.getText().toString());
        assertEquals("充值20.00元，支付20.00V币", screen.contentView.getText().toString());
        // The result is only set when the button is clicked, which is why the result code and
        // bundle are read after the click.
        screen.primaryButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle result = shadowOf(screen).getResultIntent().getBundleExtra("pay_result");
        assertEquals("success", result.getString("pay_result"));
        assertEquals("9000", ((OrderInfo) result.getParcelable("orderInfo")).getResult_code());
    }

    /** Failed offers a retry through the amount screen; partly paid shows what is still needed. */
    @Test
    public void failedAndPartlyPaid() {
        // On failure, the retry carries the 2000 price as the remainder to pay, plus the payment
        // type's name. It also sets FORWARD_RESULT, so the amount screen's result goes to whoever
        // started the result screen.
        DetectPayResultActivity screen = detect("2", 0);
        assertEquals(app.getString(R.string.bbk_pay_retry), screen.secondaryButton.getText().toString());
        screen.secondaryButton.performClick();
        Intent retry = shadowOf(screen).getNextStartedActivity();
        assertEquals(RechargeChoiceActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("retry", false));
        assertEquals(app.getString(R.string.bbk_alipay), retry.getStringExtra("payment_type"));
        assertTrue((retry.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(2000, ((OrderInfo) retry.getParcelableExtra("orderInfo")).getRemainderBlance());
        screen = detect("3", 500);
        assertEquals("订单金额20.00元，还需支付5.00元", screen.contentView.getText().toString());
        assertEquals(View.VISIBLE, screen.secondaryButton.getVisibility());
    }

    /** Still pending when the last stage ends: the timeout result, after a query at the stage's end. */
    @Test
    public void pendingTimesOut() {
        DetectPayResultActivity screen = detect("0", 0);
        // Jumping to stage 3 with a countdown of 1 lets the final stage end at once instead of
        // after its full length.
        screen.stage = 3;
        screen.countdown = 1;
        waitFor(() -> !screen.resultPending);
        assertEquals(app.getString(R.string.bbk_detect_result_time_out), screen.titleView.getText().toString());
        assertEquals("4006", screen.orderInfo.getResult_code());
        // Exactly two queryPayResult requests must have reached PayServer by the time the timeout
        // shows, one of them at the stage's end.
        assertEquals(2, PayServer.requests("/vcoin/queryPayResult").size());
    }
}
