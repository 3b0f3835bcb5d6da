/*
 * Builds GameActivity under Robolectric after starting PayServer, then drives two flows from it: a
 * gem purchase and a recharge. Each call on the game only records a started intent, so the test
 * takes that intent and builds the payment screen from it by hand. The order screen gets its
 * balance in the background, so settle pumps the main looper until the balance appears or the
 * screen closes. The text and channels helpers find views by resource name instead of generated
 * ids.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evmerel.game.GameActivity;
import com.evmerel.payment.PaymentActivity;
import com.evmerel.payment.PaymentRechargeActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * Runs the example game against the payment server's stand-in (mvn -Pexample test) and prints what
 * the first screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        PayServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        game.buyGems();
        // The intent the game just started is replayed into a real PaymentActivity, so the extras
        // buyGems put on it reach that screen's onCreate.
        PaymentActivity order = Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Stops waiting once a balance is shown or the screen finished early, as when
        // detectPayConditions rejects the order and failForPay finishes it.
        settle(() -> text(order, "balance_text").length() > 0 || order.isFinishing());
        System.out.println("order screen:");
        for (String name : new String[] { "product_name", "product_desc", "product_price", "balance_text", "ticket_text" }) {
            System.out.println("  " + text(order, name));
        }
        System.out.println("  channels: " + channels(order, "pay_channel_list"));

        game.recharge();
        PaymentRechargeActivity recharge = Robolectric.buildActivity(PaymentRechargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        System.out.println("recharge screen:");
        System.out.println("  channels: " + channels(recharge, "recharge_list"));
    }

    /**
     * An unknown id name gives 0 from getIdentifier, so findViewById finds nothing and this line
     * throws.
     */
    private static String text(Activity activity, String id) {
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    private static String channels(Activity activity, String id) {
        ListView list = (ListView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a HashMap whose ItemText holds the channel name, as both screens'
            // adapters build it; names are joined with ", ".
            names.append(i == 0 ? "" : ", ").append(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("ItemText"));
        }
        return names.toString();
    }

    private static void settle(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 500 rounds of idle plus a 20 ms sleep, about 10 seconds, which gives background
        // work time to post to the main looper.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs anything posted after the last check; it also runs when the limit ran
        // out without done.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
