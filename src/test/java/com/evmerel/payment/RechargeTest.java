package com.evmerel.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evmerel.payment.payment.VivoPaymentManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import payserver.PayServer;

public class RechargeTest extends PaymentTestBase {
    /** Channel list -> UnionPay amount screen -> recharge init in fen -> app started; back then cancel reports 6001. */
    @Test
    public void unionPayRechargeThenCancel() {
        installApp("com.unionpay.uppay");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VivoPaymentManager.recharge(game);
        PaymentRechargeActivity recharge = start(PaymentRechargeActivity.class, shadowOf(game).getNextStartedActivity());
        ListView list = recharge.findViewById(R.id.recharge_list);
        assertEquals(6, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent started = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertEquals(app.getString(R.string.bbk_uppay), started.getStringExtra("payment_type"));
        RechargeChoiceActivity choice = start(RechargeChoiceActivity.class, started);
        ((EditText) choice.findViewById(R.id.inputamountedittext)).setText("12.3");
        choice.findViewById(R.id.submit_game_card).performClick();
        waitFor(() -> "com.unionpay.uppay".equals(shadowOf(choice).peekNextStartedActivityForResult().intent.getPackage()));
        Map<String, String> init = PayServer.requests("/vcoin/recharge/channelparams").get(0);
        assertEquals("1230", init.get("rechargeAmount"));
        assertEquals("u1", init.get("uid"));
        choice.findViewById(R.id.title_back).performClick();
        deliver(choice, recharge, started);
        assertFalse(recharge.isFinishing());
        recharge.findViewById(R.id.recharge_cancel).performClick();
        assertEquals("[recharge u1 false 6001]", results.toString());
        assertTrue(recharge.isFinishing());
    }

    /** After an order screen loads the minimums, a recharge is checked on what the channel charges. */
    @Test
    public void rechargeAfterOrderScreen() {
        installApp("com.eg.android.AlipayGphone");
        PaymentActivity order = openOrder(order(1000));
        waitFor(() -> !PaymentActivityController.detectMinPayAmount(1, 100));
        order.onClick(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VivoPaymentManager.recharge(game);
        PaymentRechargeActivity recharge = start(PaymentRechargeActivity.class, shadowOf(game).getNextStartedActivity());
        ListView list = recharge.findViewById(R.id.recharge_list);
        shadowOf(list).performItemClick(0);
        RechargeChoiceActivity choice = start(RechargeChoiceActivity.class, shadowOf(recharge).getNextStartedActivityForResult().intent);
        ((EditText) choice.findViewById(R.id.inputamountedittext)).setText("12.30");
        choice.findViewById(R.id.submit_game_card).performClick();
        waitFor(() -> PayServer.requests("/vcoin/recharge/channelparams").size() == 1);
        assertEquals("1230", PayServer.requests("/vcoin/recharge/channelparams").get(0).get("rechargeAmount"));
        shadowOf(list).performItemClick(2);
        CardActivity card = start(CardActivity.class, shadowOf(recharge).getNextStartedActivityForResult().intent);
        card.amountInput.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ((EditText) card.findViewById(R.id.card_number)).setText("12345678901234567");
        ((EditText) card.findViewById(R.id.card_passwd)).setText("123456789012345678");
        card.findViewById(R.id.submit_game_card).performClick();
        waitFor(() -> PayServer.requests("/vcoin/recharge/submitczk").size() == 1);
        assertEquals("5000", PayServer.requests("/vcoin/recharge/submitczk").get(0).get("selectAmount"));
    }

    /** Without a stored user id the recharge screen fails at once through rechargeResult. */
    @Test
    public void noUserIdFails() {
        app.getSharedPreferences("VivoBaseAccount", 0).edit().remove("uid").commit();
        PaymentRechargeActivity recharge = start(PaymentRechargeActivity.class, new Intent(app, PaymentRechargeActivity.class));
        assertEquals("[recharge null false 4000]", results.toString());
        assertTrue(recharge.isFinishing());
    }
}
