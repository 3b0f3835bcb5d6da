/*
 * Exercises RechargeChoiceActivity opened as a retry with 2000 fen prefilled. It checks the amount
 * field's input shaping, the per-channel minimum on submit, and RechargeResultHandler's mapping of
 * "text#code" messages. A message can lead to a toast, a failure result or a hand-off to
 * DetectPayResultActivity. Screens are started directly from an Intent carrying an OrderInfo and
 * payment_type, without going through the order screen.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.evmerel.payment.model.OrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

public class RechargeChoiceRulesTest extends PaymentTestBase {

    /** The amount screen as a retry opens it: prefilled, waiting for the user. */
    private RechargeChoiceActivity choice(int type) {
        OrderInfo info = new OrderInfo();
        info.setUserId("u1");
        info.setRemainderBlance(2000);
        // A remainder of 2000 fen shows as "20.00", and with retry set the screen waits for the
        // user instead of requesting on its own.
        return start(RechargeChoiceActivity.class, new Intent().putExtra("orderInfo", info)
                .putExtra("payment_type", app.getString(type)).putExtra("retry", true));
    }

    private static String tap(RechargeChoiceActivity screen, String amount) {
        ShadowToast.reset();
        // Each tap starts with timerStarted false, so an earlier submit in the same test does not
        // carry over.
        screen.timerStarted = false;
        screen.amountEdit.setText(amount);
        screen.findViewById(R.id.submit_game_card).performClick();
        // Returns null when the tap showed no toast, which is what the passing submit expects.
        return ShadowToast.getTextOfLatestToast();
    }

    /** At most two decimals, "." -> "0.", no leading zero; the preset buttons fill the field. */
    @Test
    public void amountFieldShape() {
        RechargeChoiceActivity screen = choice(R.string.bbk_alipay);
        assertEquals("20.00", screen.amountEdit.getText().toString());
        // Each pair is typed input and the field's resulting text: a third decimal is cut off, a
        // lone "." gains a leading 0, and "05" collapses to "0".
        String[][] cases = {{"12.345", "12.34"}, {".", "0."}, {"05", "0"}, {"0.5", "0.5"}};
        for (String[] c : cases) {
            screen.amountEdit.setText(c[0]);
            assertEquals(c[1], screen.amountEdit.getText().toString());
        }
        screen.findViewById(R.id.widget500).performClick();
        assertEquals("500", screen.amountEdit.getText().toString());
        // Neither typing nor the preset buttons send any request.
        assertTrue(PayServer.requests("/vcoin/getChannelParams").isEmpty());
    }

    /** UnionPay needs at least 1 yuan, the others more than 0; an empty field is refused. */
    @Test
    public void submitChecksTheMinimum() {
        RechargeChoiceActivity alipay = choice(R.string.bbk_alipay);
        assertEquals("充值金额必须大于0元", tap(alipay, ""));
        assertEquals("充值金额必须大于0元", tap(alipay, "0"));
        // The UnionPay package must be installed for a passing amount to go on to an order
        // request.
        installApp("com.unionpay.uppay");
        RechargeChoiceActivity uppay = choice(R.string.bbk_uppay);
        assertEquals("充值金额不能小于1元", tap(uppay, ""));
        assertEquals("充值金额不能小于1元", tap(uppay, "0.99"));
        assertNull(tap(uppay, "1"));
        waitFor(() -> uppay.orderInfo.getRechargeOrderNumber() != null);
        // 1 yuan is sent to PayServer as 100 fen.
        assertEquals("100", PayServer.requests("/vcoin/getChannelParams").get(0).get("rechargeAmount"));
    }

    /** The channel's "text#code" messages: stay, toast, hand back a failure or go on to detection. */
    @Test
    public void channelAnswers() {
        RechargeChoiceActivity screen = choice(R.string.bbk_alipay);
        RechargeResultHandler handler = new RechargeResultHandler(screen);
        // Each row is the message what, the message text and the toast expected. Codes 6000, 6002
        // and 9999 toast their text, while 6001, 66200003, 4000 and a message with no code stay
        // silent. None of them finish the screen or start another.
        Object[][] staying = {{1, "a#6000", "a"}, {1, "b#6002", "b"}, {1, "i#9999", "i"}, {1, "c#6001", null}, {1, "d#66200003", null},
                {1, "e#4000", null}, {2, "f#9999", "f"}, {1, "no code", null}};
        for (Object[] c : staying) {
            ShadowToast.reset();
            handler.handleMessage(Message.obtain(null, (Integer) c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // 4012 finishes the screen with RESULT_OK and a "fail" pay_result, so the caller gets a
        // failure rather than a cancel.
        handler.handleMessage(Message.obtain(null, 1, "g#4012"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("fail", shadowOf(screen).getResultIntent().getBundleExtra("pay_result").getString("pay_result"));
        assertTrue(screen.isFinishing());
        // what 0 with code 0 and an empty text, and 4006 on what 1, both go on to detection with
        // FORWARD_RESULT, so the detection result reaches the original caller.
        for (Object[] c : new Object[][] {{0, "#0"}, {1, "h#4006"}}) {
            handler.handleMessage(Message.obtain(null, (Integer) c[0], c[1]));
            Intent detect = shadowOf(screen).getNextStartedActivity();
            assertEquals(DetectPayResultActivity.class.getName(), detect.getComponent().getClassName());
            assertTrue((detect.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        }
    }
}
