/*
 * Example host game that uses the payment library. On create it writes a signed-in account into
 * the VivoBaseAccount preferences and registers itself for results. buyGems and recharge hand
 * control to the library, and the library's answers come back through payResult and
 * rechargeResult, which only print them.
 */
package com.evmerel.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evmerel.payment.payment.OnVivoPayResultListener;
import com.evmerel.payment.payment.VivoPaymentManager;

/**
 * An example game: keeps the signed-in account as the sign-in service would, listens for results and
 * calls the library.
 */
public class GameActivity extends Activity implements OnVivoPayResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit writes synchronously, so the account values are stored before any payment screen
        // can be opened.
        getSharedPreferences("VivoBaseAccount", Context.MODE_PRIVATE).edit()
                .putString("uid", "player1").putString("visitor", "0").commit();
        VivoPaymentManager.getInstance(this).registeListener(this);
    }

    public void buyGems() {
        // price is a long; the order screen formats it with UtilTool.fenToYuan and compares it
        // with balance plus coupon.
        Bundle order = new Bundle();
        order.putString("transNo", "G20261215001");
        order.putString("accessKey", "5f1c0a9e");
        order.putString("appId", "1001");
        order.putString("productName", "60颗宝石");
        order.putString("productDes", "一袋宝石");
        order.putLong("price", 600L);
        VivoPaymentManager.payment(this, order);
    }

    public void recharge() {
        VivoPaymentManager.recharge(this);
    }

    public void payResult(String transNo, boolean success, String resultCode, String payMsg) {
        System.out.println("game: payResult " + transNo + " success=" + success + " code=" + resultCode + " " + payMsg);
    }

    public void rechargeResult(String uid, boolean success, String resultCode, String payMsg) {
        System.out.println("game: rechargeResult " + uid + " success=" + success + " code=" + resultCode + " " + payMsg);
    }
}
