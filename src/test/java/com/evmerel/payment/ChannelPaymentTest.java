/*
 * Robolectric tests that drive each channel through the real screens. Each one picks a channel on
 * the order screen, starts the screen it asks for, then feeds input or outside results and checks
 * what is started, what reaches PayServer and which toasts appear. pick, submit and detection are
 * the shared steps, and PaymentTestBase supplies openOrder, order, start, installApp, waitFor and
 * app. PayServer records the requests each endpoint got, so the tests read them back to check what
 * was sent.
 */
package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.util.UtilTool;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

public class ChannelPaymentTest extends PaymentTestBase {

    /** Picks a channel on the order screen and returns the intent it starts for result. */
    private Intent pick(int name) {
        PaymentActivity order = openOrder(order(2000));
        ListView list = order.findViewById(R.id.pay_channel_list);
        // Walks the list until an item's ItemText equals the channel's display name; a name not in
        // the list runs past the end of the adapter instead of looping forever.
        int pos = 0;
        while (!app.getString(name).equals(((Map<?, ?>) list.getItemAtPosition(pos)).get("ItemText"))) {
            pos++;
        }
        // A null view still runs the list's click listener for that position.
        list.performItemClick(null, pos, pos);
        // The channel screen must have been started for result; its intent is handed to start() by
        // the tests.
        return shadowOf(order).getNextStartedActivityForResult().intent;
    }

    private static String submit(Activity screen, String num, String pwd) {
        // Reset first so the toast read back below belongs to this submit only.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.card_number)).setText(num);
        ((EditText) screen.findViewById(R.id.card_passwd)).setText(pwd);
        screen.findViewById(R.id.submit_game_card).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the screen hands over to result detection, forwarding its result. */
    private static void detection(Activity screen) {
        // Finishing is the signal that the screen has handed off; waitFor polls until then.
        waitFor(screen::isFinishing);
        Intent detect = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetectPayResultActivity.class.getName(), detect.getComponent().getClassName());
        // The forward-result flag lets DetectPayResultActivity return its result straight to
        // whoever started the card or choice screen.
        assertTrue((detect.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The detected order must be the one the server issued last, so the fresh order number was
        // carried through.
        assertEquals(PayServer.lastOrder(), ((OrderInfo) detect.getParcelableExtra("orderInfo")).getRechargeOrderNumber());
    }

    /** Order screen -> Alipay -> amount screen pays at once -> outside app (a bare answer is ignored) -> result detection. */
    @Test
    public void paysThroughAlipay() {
        // Marks the outside app's package as installed, so no plugin install is offered.
        installApp("com.eg.android.AlipayGphone");
        RechargeChoiceActivity screen = start(RechargeChoiceActivity.class, pick(R.string.bbk_alipay));
        // Waits for the background order request to fill in the order number.
        waitFor(() -> screen.orderInfo.getRechargeOrderNumber() != null);
        assertEquals("2000", PayServer.requests("/vcoin/getChannelParams").get(0).get("rechargeAmount"));
        Intent outside = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.eg.android.AlipayGphone", outside.getPackage());
        // order_sign must start with the issued order number as its first pair.
        assertTrue(outside.getStringExtra("order_sign").startsWith("orderNo=" + PayServer.lastOrder() + "&"));
        shadowOf(screen).receiveResult(outside, Activity.RESULT_CANCELED, new Intent());
        assertFalse(screen.isFinishing());
        // RESULT_OK with pay_result success is what moves on to detection.
        shadowOf(screen).receiveResult(outside, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        detection(screen);
    }

    /** The install dialog, once the plugin task has given up on a silent install. */
    private static AlertDialog installDialog() {
        // The progress dialog is an AlertDialog too, so it is excluded to get the install prompt
        // itself.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Without the Alipay app its plugin is copied and offered for install; nothing is sent or paid. */
    @Test
    public void offersPluginInstall() throws Exception {
        RechargeChoiceActivity screen = start(RechargeChoiceActivity.class, pick(R.string.bbk_alipay));
        AlertDialog dialog = installDialog();
        assertEquals("需要安装支付插件才能继续，是否现在安装？", shadowOf(dialog).getMessage().toString());
        // No order was requested from the server while the plugin is missing.
        assertTrue(PayServer.requests("/vcoin/getChannelParams").isEmpty());
        // Drains every started activity and checks that none targets the outside app.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNotEquals("com.eg.android.AlipayGphone", started.getPackage());
        }
        // Accepting copies the plugin and starts the installer; idle runs the main-looper work the
        // click queued.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File plugin = new File(UtilTool.generatePluginCachePath(app));
        // The copied file is read back from the fixed cache path to check its bytes came from the
        // asset.
        assertTrue(new String(Files.readAllBytes(plugin.toPath()), "UTF-8").startsWith("Stand-in for the Alipay"));
        Intent install = shadowOf(screen).getNextStartedActivity();
        // The installer is the view intent with the apk MIME type for a file URI at that path.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(plugin), install.getData());
        // Clearing the dialog history lets installDialog find the prompt raised by the second
        // doPayment rather than the first.
        ShadowAlertDialog.reset();
        screen.doPayment();
        dialog = installDialog();
        // Declining closes the prompt but leaves the channel screen open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    /** Phone card: carrier tab, amount list, length check, then card init and result detection. */
    @Test
    public void paysWithPhoneCard() {
        CardActivity card = start(CardActivity.class, pick(R.string.bbk_card));
        assertEquals("移动联通电信", "" + card.ydTab.getText() + card.ltTab.getText() + card.dxTab.getText());
        // The default tab's length rule shows before any tab is clicked.
        assertEquals("卡号17位，密码18位", card.cardLenTip.getText().toString());
        card.ltTab.performClick();
        // Switching tab changes both cardTypeId and the length tip.
        assertEquals("100002", card.cardTypeId);
        assertEquals("卡号15位，密码19位", card.cardLenTip.getText().toString());
        card.amountInput.performClick();
        // Picks the first amount in the list dialog; the request below checks that it arrived as
        // 2000.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A 14-digit number against the 15-digit rule is refused with a toast.
        assertEquals("卡号应为15位", submit(card, "12345678901234", "1234567890123456789"));
        // submitting is cleared so the refused attempt can't block the next submit.
        card.submitting = false;
        submit(card, "123456789012345", "1234567890123456789");
        detection(card);
        Map<String, String> sent = PayServer.requests("/vcoin/submitCZK").get(0);
        // Card type, amount and number must reach submitCZK as entered.
        assertEquals("100002 2000 123456789012345", sent.get("cardType") + " " + sent.get("selectAmount") + " " + sent.get("cardNumber"));
    }

    /** Game card: number and password of 16 -> card init -> result detection. */
    @Test
    public void paysWithGameCard() {
        JCardActivity card = start(JCardActivity.class, pick(R.string.bbk_game_card));
        submit(card, "1234567890123456", "6543210987654321");
        detection(card);
        // The game card screen sends its own card type.
        assertEquals("100004", PayServer.requests("/vcoin/submitCZK").get(0).get("cardType"));
    }

    /** Each failed card input check shows its own message and sends nothing. */
    @Test
    public void cardInputChecks() {
        // A bare OrderInfo is enough, because every case is refused before any request.
        Intent intent = new Intent().putExtra("orderInfo", new OrderInfo());
        CardActivity card = start(CardActivity.class, intent);
        // Rows are amount text, number, password and expected toast, each built so only the last
        // check fails; the fourth has a 17-digit number, which fits the default tab, so the
        // password length is what fails.
        String[][] cases = {{"", "1", "1", "请选择充值卡面额"}, {"50元", "", "1", "请输入卡号"}, {"50元", "1", "", "请输入密码"},
                {"50元", "12345678901234567", "1", "密码应为18位"}};
        for (String[] c : cases) {
            card.submitting = false;
            card.amountInput.setText(c[0]);
            assertEquals(c[3], submit(card, c[1], c[2]));
        }
        JCardActivity game = start(JCardActivity.class, intent);
        // Rows are number, password and expected toast; "123" fails the 16-digit number rule
        // before the password length is checked.
        cases = new String[][] {{"", "1", "请输入卡号"}, {"1", "", "请输入密码"}, {"123", "1", "卡号应为16位"},
                {"1234567890123456", "1", "密码应为16位"}};
        for (String[] c : cases) {
            game.submitting = false;
            assertEquals(c[2], submit(game, c[0], c[1]));
        }
        // None of the refused submits reached the server.
        assertTrue(PayServer.requests("/vcoin/submitCZK").isEmpty());
    }
}
