/*
 * Covers what reaches the game outside the screens. It checks how VivoPaymentManager fans results
 * out to listeners and SharedPreferences, and the hand-off to an installed plugin package. It also
 * checks that a failed payment is voided on PayServer, and how NetworkRequestAgent treats an
 * unknown path. Each test builds its own plain Activity as the caller, and checks results through
 * the base class's listener list.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.network.NetworkRequestAgent;
import com.evmerel.payment.payment.OnVivoPayResultListener;
import com.evmerel.payment.payment.PaymentGW;
import com.evmerel.payment.payment.VivoPaymentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import payserver.PayServer;

public class GameResultTest extends PaymentTestBase {
    /** Results reach every registered listener, not unregistered ones, and are stored. */
    @Test
    public void resultsToListenersAndPreferences() {
        List<String> seen = new ArrayList<String>();
        OnVivoPayResultListener gone = new OnVivoPayResultListener() {
            public void payResult(String t, boolean s, String c, String m) { seen.add("pay"); }
            public void rechargeResult(String t, boolean s, String c, String m) { seen.add("recharge"); }
        };
        VivoPaymentManager manager = VivoPaymentManager.getInstance(app);
        // Registering and then unregistering the same listener must leave it out of the fan-out;
        // seen staying empty proves it.
        manager.registeListener(gone);
        manager.unRegistListener(gone);
        SharedPreferences prefs = app.getSharedPreferences("VivoBaseAccount", 0);
        manager.payResult("G1", true, "9000", "ok");
        // Each result overwrites the same preference keys, so the string reflects only the latest
        // pay result.
        assertEquals("G1 9000 ok true", prefs.getString("transNo", null) + " " + prefs.getString("result_code", null)
                + " " + prefs.getString("pay_msg", null) + " " + prefs.getBoolean("pay_result", false));
        manager.rechargeResult("u2", false, "6001", "no");
        // rechargeResult's first argument is stored under uid, not transNo, so transNo still holds
        // G1 from the pay result above.
        assertEquals("u2 G1 6001 no false", prefs.getString("uid", null) + " " + prefs.getString("transNo", null) + " "
                + prefs.getString("result_code", null) + " " + prefs.getString("pay_msg", null) + " " + prefs.getBoolean("pay_result", true));
        // These lines come from the base class's listener, in call order, one line per result.
        assertEquals("[pay G1 true 9000, recharge u2 false 6001]", results.toString());
        assertTrue(seen.isEmpty());
    }

    /** With the plugin app installed, it takes the payment. */
    @Test
    public void pluginAppTakesPayment() {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.vivo.sdkplugin";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        // Installing a package by that name is enough for payment to route the order into that
        // package's PaymentActivity instead of this app's.
        shadowOf(app.getPackageManager()).installPackage(plugin);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VivoPaymentManager.payment(game, order(600));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(new ComponentName("com.vivo.sdkplugin", "com.evmerel.payment.PaymentActivity"), intent.getComponent());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The game's order bundle travels whole as payment_params, so its transNo is readable on
        // the other side.
        assertEquals("G1", intent.getBundleExtra("payment_params").getString("transNo"));
    }

    /** A failed payment is voided on the server. */
    @Test
    public void failedPaymentVoided() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderInfo order = new OrderInfo();
        order.setTransNo("G7");
        order.setPrice(600);
        // failPayment voids the order in the background, so the test polls PayServer until G7 is
        // marked voided.
        new PaymentGW(activity, app.getString(R.string.bbk_card)).failPayment(order, "fail");
        waitFor(() -> PayServer.isVoided("G7"));
    }

    /** An unknown path is an error, not a body. */
    @Test
    public void unknownPathThrows() {
        try {
            // PayServer answers an unregistered path with 404. sendRequest surfaces that as a
            // RuntimeException whose message carries the status, instead of returning a body.
            new NetworkRequestAgent(app).sendRequest("https://pay.example/vcoin/none");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }
}
