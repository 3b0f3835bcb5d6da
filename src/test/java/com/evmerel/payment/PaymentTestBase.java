/*
 * Provides the shared setup for the payment tests under Robolectric. Before each test it starts
 * and resets PayServer and clears static state that would otherwise carry over between tests. It
 * also stores a signed-in user and registers a listener that logs every result the game receives.
 * The helpers build a standard order bundle and open the order screen as a game would. They also
 * start activities from captured Intents, pump the main looper while background requests finish,
 * and hand a screen's result back to its caller.
 */
package com.evmerel.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.OnVivoPayResultListener;
import com.evmerel.payment.payment.VivoPaymentManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PayServer;

/**
 * Starts the payment server's stand-in, signs a user in and records what the game is told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {
    protected Application app;
    /** "pay|recharge transNo success resultCode" lines, as the game's listener saw them. */
    protected final List<String> results = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        PayServer.start();
        // reset runs before every test, so each one starts from PayServer's initial data and an
        // empty request log.
        PayServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Nulling the singleton makes getInstance build a fresh manager, so listeners registered
        // by earlier tests cannot add lines to this test's results.
        setStatic(VivoPaymentManager.class, "instance", null);
        // With minPayAmount null, detectMinPayAmount accepts any amount until the server's limits
        // load again.
        setStatic(PaymentActivityController.class, "minPayAmount", null);
        // These OrderInfo statics live for the whole JVM, so they are reset here, not per object.
        OrderInfo.mIsRecharge = false;
        OrderInfo.vcoineventpoint = false;
        OrderInfo.custService = "";
        // uid u1 and visitor v1 are what detectPayParameter needs; OrderRulesTest removes them to
        // test the fallbacks.
        app.getSharedPreferences("VivoBaseAccount", Context.MODE_PRIVATE).edit()
                .putString("uid", "u1").putString("visitor", "v1").commit();
        VivoPaymentManager.getInstance(app).registeListener(new OnVivoPayResultListener() {
            public void payResult(String transNo, boolean success, String resultCode, String payMsg) {
                results.add("pay " + transNo + " " + success + " " + resultCode);
            }

            public void rechargeResult(String transNo, boolean success, String resultCode, String payMsg) {
                results.add("recharge " + transNo + " " + success + " " + resultCode);
            }
        });
    }

    /**
     * Price is in fen, so order(1000) shows as 10.00元.
     */
    protected static Bundle order(long price) {
        Bundle bundle = new Bundle();
        bundle.putString("transNo", "G1");
        bundle.putString("accessKey", "sig");
        bundle.putString("appId", "1001");
        bundle.putString("productName", "60 gems");
        bundle.putString("productDes", "a pouch of gems");
        bundle.putLong("price", price);
        return bundle;
    }

    /** The order screen, started the way a game starts it. */
    protected PaymentActivity openOrder(Bundle bundle) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VivoPaymentManager.payment(game, bundle);
        // payment only records a started Intent on the game activity; the order screen is built
        // from that Intent here.
        PaymentActivity activity = start(PaymentActivity.class, shadowOf(game).getNextStartedActivity());
        // contentView becomes visible once the init request answers. Finishing covers orders that
        // fail before that point.
        waitFor(() -> activity.contentView.getVisibility() == android.view.View.VISIBLE || activity.isFinishing());
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; requests reach the stand-in on real threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                // idle runs work posted to the main thread, such as request callbacks. The sleep
                // gives request threads time to answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Only exceptions from the condition or the sleep land here; the timeout's
            // AssertionError is an Error and passes straight through.
            throw new AssertionError(e);
        }
        // A last idle flushes work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result back to the screen that started it for result. */
    protected static void deliver(Activity from, Activity to, Intent started) {
        // receiveResult matches started to its request code and calls the caller's
        // onActivityResult with the finished screen's code and Intent.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Installs an outside pay app's package, as a phone that has the app. */
    protected void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Used for private static fields, which a null target and setAccessible make writable.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
