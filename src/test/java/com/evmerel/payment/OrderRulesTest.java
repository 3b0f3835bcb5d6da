/*
 * Checks the rules behind the order screen one piece at a time. These are PaymentHelper's
 * validation of the game's bundle, InitPaymentTask's handling of server answers, and
 * PaymentActivityController's per-channel minimums and channel ordering. It also checks UtilTool's
 * yuan/fen conversion. The shared info object is refilled by every detect call, and the account
 * helper removes stored login keys to change which user id wins.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.PaymentHelper;
import com.evmerel.payment.util.UtilTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderRulesTest extends PaymentTestBase {
    /**
     * Reused across detect calls, so getUserId reads the outcome of the latest validation.
     */
    private final OrderInfo info = new OrderInfo();

    private boolean detect(Bundle bundle) {
        // The activity is built but never created; it only carries the bundle as payment_params
        // into PaymentHelper.
        Activity a = Robolectric.buildActivity(Activity.class, new Intent().putExtra("payment_params", bundle)).get();
        return new PaymentHelper(a).detectPayParameter(info);
    }

    private void account(String key) {
        app.getSharedPreferences("VivoBaseAccount", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /** detectPayParameter: each required value, optional ones, stored uid first, visitor required. */
    @Test
    public void payParameters() {
        // Dropping any one of these six keys on its own must fail validation; the key name labels
        // the failing assertion.
        for (String key : new String[] { "transNo", "accessKey", "appId", "productName", "productDes", "price" }) {
            Bundle bundle = order(100);
            bundle.remove(key);
            assertFalse(key, detect(bundle));
        }
        Bundle bundle = order(100);
        bundle.putString("userId", "b1");
        assertTrue(detect(bundle));
        // The stored uid u1 wins over the bundle's b1. Once uid is removed, b1 is used. With
        // neither, order(100) has no userId and fails.
        assertEquals("u1", info.getUserId());
        account("uid");
        assertTrue(detect(bundle));
        assertEquals("b1", info.getUserId());
        assertFalse(detect(order(100)));
        // Without a stored visitor, validation fails even when the bundle carries a userId.
        account("visitor");
        assertFalse(detect(bundle));
    }

    /** InitPaymentTask: enough / not enough picks the view; a refusal or a key missing is 4000, no answer 4001. */
    @Test
    public void initAnswers() {
        PaymentActivity a = openOrder(order(1000));
        InitPaymentTask task = new InitPaymentTask(a);
        // Single-quoted JSON, left open so that appending '1' or '0' as isEnough picks which
        // balance view becomes visible.
        String answer = "{'respCode':'200','blance':'0','ticketAmount':'0','ticketCode':'','payChannels':'1','isEnough':";
        task.onPostExecute(answer + "'1'}");
        assertEquals(View.VISIBLE, a.sufficientBalanceView.getVisibility());
        assertEquals(View.GONE, a.insufficientBalanceView.getVisibility());
        task.onPostExecute(answer + "'0'}");
        assertEquals(View.GONE, a.sufficientBalanceView.getVisibility());
        assertEquals(View.VISIBLE, a.insufficientBalanceView.getVisibility());
        // A 201 code and a 200 answer missing the balance keys both report 4000. A null answer,
        // meaning none came back, reports 4001. Each is reported to the game once.
        task.onPostExecute("{'respCode':'201'}");
        task.onPostExecute("{'respCode':'200'}");
        task.onPostExecute(null);
        assertEquals(Arrays.asList("pay G1 false 4000", "pay G1 false 4000", "pay G1 false 4001"), results);
    }

    /** detectMinPayAmount per channel type, equal amount rejected; updateSelectItem ordering; icon of an unknown type. */
    @Test
    public void channelRules() throws Exception {
        // The base class reset minPayAmount to null, so any amount passes until limits are loaded.
        assertTrue(PaymentActivityController.detectMinPayAmount(1, 1));
        setStatic(PaymentActivityController.class, "minPayAmount",
                new JSONObject("{'alipay':'100','unionpay':'200','cardpay':'300','tenpay':'400'}"));
        // Each pair is a channel type and its limit; types 7 and 8 both use the tenpay limit. An
        // amount equal to the limit is rejected and one fen more passes: type 4 fails at 300 and
        // passes at 301.
        int[][] cases = { { 1, 100 }, { 2, 200 }, { 4, 300 }, { 7, 400 }, { 8, 400 } };
        for (int[] c : cases) {
            assertFalse(PaymentActivityController.detectMinPayAmount(c[0], c[1]));
            assertTrue(PaymentActivityController.detectMinPayAmount(c[0], c[1] + 1));
        }
        // Type 5 has no entry in the limits, so even 1 fen passes.
        assertTrue(PaymentActivityController.detectMinPayAmount(5, 1));

        PaymentActivityController controller = new PaymentActivityController(
                Robolectric.buildActivity(PaymentActivity.class).create().get());
        // After this call 财付通 leads. Repeating it while it is already first, or passing a name not
        // in the list, must leave the order unchanged.
        controller.updateSelectItem("财付通", 1);
        List<String> moved = Arrays.asList("财付通", "支付宝", "银联", "手机充值卡", "游戏点卡", "微信支付");
        assertEquals(moved, types(controller));
        controller.updateSelectItem("财付通", 1);
        controller.updateSelectItem("none", 1);
        assertEquals(moved, types(controller));
        // A type with no icon of its own falls back to the default icon passed in.
        assertEquals(R.drawable.bbk_icon_card, controller.getPayIconId("none", R.drawable.bbk_icon_card));
    }

    private static List<String> types(PaymentActivityController controller) {
        List<String> list = new ArrayList<String>();
        // Six is the number of channels the order screen lists.
        for (int i = 0; i < 6; i++) {
            list.add(controller.getPayType(i));
        }
        return list;
    }

    /** Yuan and fen conversions. */
    @Test
    public void money() {
        // "12.3" becomes 1230, so a single decimal is padded rather than read as 123. fenToYuan
        // always writes two decimals, so 5 becomes "0.05" and 0 becomes "0.00".
        assertEquals(1230, UtilTool.yuanToFen("12.3"));
        assertEquals(1234, UtilTool.yuanToFen("12.34"));
        assertEquals("0.05", UtilTool.fenToYuan(5));
        assertEquals("12.34", UtilTool.fenToYuan(1234));
        assertEquals("0.00", UtilTool.fenToYuan(0));
    }
}
