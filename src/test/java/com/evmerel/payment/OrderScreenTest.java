/*
 * Runs the order screen end to end against PayServer. openOrder starts PaymentActivity the way a
 * game does. The helpers then follow each screen it starts for result: they start that screen from
 * the captured Intent, act on it, and hand its result back with deliver. The V-coin and coupon
 * flows chain through these helpers, and order matters, because the chosen coupon decides whether
 * the V-coin view or the channel list shows. Other tests cover a missing transNo, a forced update,
 * a channel minimum and the remembered channel order.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.VivoPaymentManager;
import com.evmerel.payment.util.ResourceUtil;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

public class OrderScreenTest extends PaymentTestBase {
    /**
     * Views are found by resource name through ResourceUtil, the same way the screens look them
     * up.
     */
    private static View view(Activity a, String id) {
        return a.findViewById(ResourceUtil.getId(a, id));
    }

    private static String row(PaymentActivity a, int position) {
        // Channel rows are maps, and ItemText holds the name shown to the user.
        return ((Map<?, ?>) ((ListView) view(a, "pay_channel_list")).getItemAtPosition(position)).get("ItemText").toString();
    }

    /** The next screen of that type started for result (the promotion screen may come first). */
    private static Intent next(Activity a, Class<?> type) {
        // A one-element array, so the lambda can store what it finds.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the started-for-result intents one by one, discarding other types such as the
            // promotion screen. It stops at the first match and leaves later intents queued.
            for (IntentForResult r; found[0] == null && (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
                found[0] = type.getName().equals(r.intent.getComponent().getClassName()) ? r.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The order screen shows the order and the server's balance, coupon and channels; no transNo fails. */
    @Test
    public void startPayment() {
        // A balance of 250 fen shows as 2.50 and is short of the 1000 price, so the insufficient
        // view shows. A coupon of 30 shows as 0.30V币.
        PayServer.setBalance("u1", 250);
        PayServer.addTicket("u1", "T1", 30, "t");
        PaymentActivity a = openOrder(order(1000));
        assertEquals("商品名称：60 gems", ((TextView) view(a, "product_name")).getText().toString());
        assertEquals("商品价格：10.00元", ((TextView) view(a, "product_price")).getText().toString());
        assertEquals("2.50", a.balanceText.getText().toString());
        assertEquals("0.30V币", a.ticketText.getText().toString());
        assertEquals(View.VISIBLE, a.insufficientBalanceView.getVisibility());
        assertEquals(6, ((ListView) view(a, "pay_channel_list")).getCount());
        assertEquals("支付宝", row(a, 0));
        Bundle bundle = order(1000);
        bundle.remove("transNo");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VivoPaymentManager.payment(game, bundle);
        // Without a transNo, PaymentActivity finishes as soon as it is set up, and the game hears
        // 4000 with a null transNo.
        assertTrue(start(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).isFinishing());
        assertEquals(Arrays.asList("pay null false 4000"), results);
    }

    /** V-coin pay -> PaySuccActivity -> confirm -> the game hears 9000. */
    private void payWithVcoin(PaymentActivity a) {
        assertEquals(View.VISIBLE, a.sufficientBalanceView.getVisibility());
        view(a, "vcoin_pay_button").performClick();
        // PaySuccActivity is started for result, and only once its result is delivered back does
        // the game hear 9000 and the order screen finish.
        Intent started = next(a, PaySuccActivity.class);
        PaySuccActivity succ = start(PaySuccActivity.class, started);
        view(succ, "bbk_pay_succ_bt").performClick();
        deliver(succ, a, started);
        assertEquals(Arrays.asList("pay G1 true 9000"), results);
        assertTrue(a.isFinishing());
    }

    /** V-coin pay. */
    @Test
    public void payWithVcoin() {
        PayServer.setBalance("u1", 2000);
        payWithVcoin(openOrder(order(1000)));
    }

    /** The coupon screen lists the two coupons; a row is tapped, or the footer (not a list item) for none. */
    private void coupon(PaymentActivity a, int position) {
        view(a, "ticket_layout").performClick();
        Intent started = next(a, TicketActivity.class);
        TicketActivity t = start(TicketActivity.class, started);
        // The coupon list fills in the background, so the test waits for both coupons. Position 2
        // is the footer, which the adapter reports as disabled, so the footer is clicked directly.
        waitFor(() -> t.mDataSource.size() == 2);
        assertFalse(t.ticketListView.getAdapter().isEnabled(2));
        if (position < 2) {
            t.ticketListView.performItemClick(null, position, position);
        } else {
            t.ticketFooterView.performClick();
        }
        deliver(t, a, started);
    }

    /** The chosen coupon goes onto the order and picks V-coin or the channel list again. */
    @Test
    public void chooseCoupon() {
        // A balance of 900 alone is short of 1000, so the sufficient view at open depends on a
        // coupon already applied. Choosing no coupon leaves 100 fen to pay, which becomes the
        // remainder sent to RechargeChoiceActivity. Picking T2 (200) then makes 900 + 200 enough
        // for V-coin.
        PayServer.setBalance("u1", 900);
        PayServer.addTicket("u1", "T5", 500, "five");
        PayServer.addTicket("u1", "T2", 200, "two");
        PaymentActivity a = openOrder(order(1000));
        assertEquals(View.VISIBLE, a.sufficientBalanceView.getVisibility());
        coupon(a, 2);
        assertEquals(View.GONE, a.sufficientBalanceView.getVisibility());
        assertEquals(View.VISIBLE, a.insufficientBalanceView.getVisibility());
        assertEquals("不使用代金券", a.ticketText.getText().toString());
        ((ListView) view(a, "pay_channel_list")).performItemClick(null, 0, 0);
        assertEquals(100, ((OrderInfo) next(a, RechargeChoiceActivity.class).getParcelableExtra("orderInfo")).getRemainderBlance());
        coupon(a, 1);
        assertEquals("T2", a.orderInfo.getTicketCode());
        assertEquals(200, a.orderInfo.getTicketAmount());
        assertEquals("2.00V币", a.ticketText.getText().toString());
        payWithVcoin(a);
    }

    /** A required update fails with 6000; Alipay asked for 0.50, below its minimum, shows the limit toast. */
    @Test
    public void updateAndMinimumAmount() throws Exception {
        // A minimum version of Integer.MAX_VALUE forces the required update whatever the app's
        // version, and the game hears 6000.
        PayServer.setMinVersion(Integer.MAX_VALUE);
        openOrder(order(1000));
        waitFor(() -> !results.isEmpty());
        assertEquals(Arrays.asList("pay G1 false 6000"), results);
        PayServer.setMinVersion(0);
        installApp("com.eg.android.AlipayGphone");
        // A balance of 950 leaves 0.50 of the 10.00 price to pay through the channel.
        PayServer.setBalance("u1", 950);
        PaymentActivity a = openOrder(order(1000));
        java.lang.reflect.Field min = PaymentActivityController.class.getDeclaredField("minPayAmount");
        min.setAccessible(true);
        // The click must wait for the server's limits to load. With minPayAmount still null,
        // detectMinPayAmount would pass any amount and no toast would show.
        waitFor(() -> min.get(null) != null);
        ((ListView) view(a, "pay_channel_list")).performItemClick(null, 0, 0);
        start(RechargeChoiceActivity.class, next(a, RechargeChoiceActivity.class));
        assertEquals("支付金额低于该渠道的最低金额", ShadowToast.getTextOfLatestToast());
        // The amount is refused before any channel-params request reaches PayServer.
        assertTrue(PayServer.requests("/vcoin/getChannelParams").isEmpty());
    }

    /** The channel picked last is row 0 next time. */
    @Test
    public void lastChannelFirst() {
        PaymentActivity a = openOrder(order(1000));
        ((ListView) view(a, "pay_channel_list")).performItemClick(null, 4, 4);
        PaymentActivity b = openOrder(order(1000));
        assertEquals("微信支付", row(b, 0));
        assertEquals("支付宝", row(b, 1));
    }
}
