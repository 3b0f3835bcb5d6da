/*
 * Supports the payment screen. It checks order parameters, remembers the last chosen payment type,
 * queries the server for a self-update and for per-channel minimum amounts, and keeps the order in
 * which payment channels are listed. Channel order lives in static arrays shared by every
 * instance. payChannels keeps the configured order that matches payIcons, while sortedPayTypes is
 * the display order that updateSelectItem rearranges and getPayType indexes. minPayAmount is also
 * static: detectForMinPayAmount fills it and detectMinPayAmount reads it, so until the fetch
 * succeeds every amount passes. The network methods call NetworkRequestAgent directly and declare
 * Exception, so callers handle both threading and failures.
 */
package com.evmerel.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.Log;

import com.evmerel.payment.model.AppUpdateInfo;
import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.network.NetworkRequestAgent;
import com.evmerel.payment.payment.PaymentHelper;
import com.evmerel.payment.provider.ReportCollectMsgTask;
import com.evmerel.payment.selfupdate.CheckForUpdateTask;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.text.DecimalFormat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PaymentActivityController {
    /**
     * Static, so every instance shares the current values and each new controller overwrites them.
     */
    private static String[] payChannels = null;
    private static JSONObject minPayAmount = null;
    private AppUpdateInfo updateInfo = null;
    private PaymentActivity activity = null;
    private SharedPreferences prefs = null;
    private Editor editor = null;
    private static String[] sortedPayTypes = null;
    private TypedArray payIcons;

    public PaymentActivityController(PaymentActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("payment_pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Both names start as the same array. updateSelectItem later replaces sortedPayTypes with
        // a new array, which leaves payChannels in configured order. Constructing a new controller
        // discards any earlier reordering.
        sortedPayTypes = payChannels = UtilTool.getPaymentChannalByType(activity, 1);
        // Icons are indexed by position in payChannels, not in sortedPayTypes.
        payIcons = UtilTool.getPaymentChannalIconsByType(activity, 1);
    }

    public boolean detectPayConditions(OrderInfo orderInfo) {
        boolean result = false;
        try {
            PaymentHelper paymentHelper = new PaymentHelper(activity);
            // Any exception, including one from the PaymentHelper constructor, is logged and
            // reported as false. A false result therefore does not distinguish a failed check from
            // a rejected order.
            result = paymentHelper.detectPayParameter(orderInfo);
        } catch (Exception e) {
            Log.e("PaymentActivityController", "occur exception in detect pay condition,error=" + e.getMessage());
        }
        return result;
    }

    public void savePaymentType(String paymentType) {
        try {
            Log.d("PaymentActivityController", "save,last_payment_type=" + paymentType);
            editor.putString("last_payment_type", paymentType);
            // commit writes synchronously, and its boolean success result is ignored.
            editor.commit();
        } catch (Exception e) {
            Log.e("PaymentActivityController", "occur exception in save this payment type,error=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public String loadPaymentType() {
        String lastPaymentType = null;
        try {
            // Returns null when no type has been saved yet.
            lastPaymentType = prefs.getString("last_payment_type", null);
            Log.d("PaymentActivityController", "load,last_payment_type=" + lastPaymentType);
        } catch (Exception e) {
            Log.e("PaymentActivityController", "occur exception in load this payment type,error=" + e.getMessage());
            e.printStackTrace();
        }
        return lastPaymentType;
    }

    public void detectSelfUpdate() {
        CheckForUpdateTask task = new CheckForUpdateTask(activity, this);
        // The task is built with both the activity and this controller, and is started with a null
        // parameter array.
        task.execute((NameValuePair[]) null);
    }

    public AppUpdateInfo detectForUpdate() throws Exception {
        NetworkRequestAgent agent = new NetworkRequestAgent(activity);
        PackageManager manager = activity.getPackageManager();
        PackageInfo pkgInfo = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        DeviceInfo deviceInfo = new DeviceInfo(activity);
        // elapsedtime is milliseconds since boot, verCode is the installed versionCode, and flag
        // is fixed at 0.
        NameValuePair[] nameValuePairs = new NameValuePair[] { new BasicNameValuePair("appName", pkgInfo.packageName),
                new BasicNameValuePair("elapsedtime", String.valueOf(SystemClock.elapsedRealtime())), new BasicNameValuePair("flag", "0"),
                new BasicNameValuePair("imei", deviceInfo.getDeviceId()), new BasicNameValuePair("model", deviceInfo.getDeviceModel()),
                new BasicNameValuePair("verCode", String.valueOf(pkgInfo.versionCode)) };
        String result = agent.checkForPayAppUpdate("https://update.example/upapk/apk/query", nameValuePairs);
        // When the server returns nothing, the field keeps any earlier result. The method can
        // therefore return a stale AppUpdateInfo, or null on the first call.
        if (result != null)
            updateInfo = new AppUpdateInfo(result);
        return updateInfo;
    }

    public void detectForMinPayAmount() throws Exception {
        NetworkRequestAgent agent = new NetworkRequestAgent(activity);
        DeviceInfo deviceInfo = new DeviceInfo(activity);
        NameValuePair[] nameValuePairs = new NameValuePair[] { new BasicNameValuePair("version", "1.0.0"),
                new BasicNameValuePair("imei", deviceInfo.getDeviceId()), new BasicNameValuePair("model", deviceInfo.getDeviceModel()) };
        String result = agent.sendRequest("https://pay.example/walletpay/walletPay/queryMinFee", nameValuePairs);
        // A null response leaves the previous minimums in place.
        if (result != null) {
            minPayAmount = new JSONObject(result);
            // A response without a respCode of 200 clears the table, and detectMinPayAmount then
            // accepts every amount.
            if (!minPayAmount.has("respCode") || minPayAmount.getInt("respCode") != 200) {
                minPayAmount = null;
            }
        }
    }

    public void failByUPdate() {
        // Fails the payment with code 6000 and the localized self-update message.
        activity.failForPay("6000", activity.getString(ResourceUtil.getStringId(activity, "bbk_self_update")));
    }

    /**
     * Moves payType to the front of sortedPayTypes and keeps the others in order. For example,
     * [A,B,C] with C gives [C,A,B]. If payType is already first or absent, the order is unchanged.
     * pay_type is only logged.
     */
    public void updateSelectItem(String payType, int pay_type) {
        Log.d("PaymentActivityController", "pay_type=" + pay_type);
        int payTypePos = -1;
        // If payType appears more than once, the last match is the one moved.
        for (int pos = 0; pos < sortedPayTypes.length; pos++) {
            if (payType.equals(sortedPayTypes[pos])) {
                if (pos != 0)
                    payTypePos = pos;
            }
        }
        if (payTypePos >= 0) {
            int pos = 0;
            String[] payTypes = new String[sortedPayTypes.length];
            // The loop skips payTypePos, so it fills exactly the slots left after the moved entry.
            payTypes[pos++] = sortedPayTypes[payTypePos];
            for (int index = 0; index < sortedPayTypes.length; index++) {
                if (index != payTypePos)
                    payTypes[pos++] = sortedPayTypes[index];
            }
            sortedPayTypes = payTypes;
        }
    }

    /**
     * defaultValue is the resource id for a type not in the list. The lookup uses
     * payChannels rather than the reordered list so that it stays aligned with payIcons.
     */
    public int getPayIconId(String paytype, int defaultValue) {
        int index = findPayChannelIndex(paytype, -1);
        return index < 0 ? defaultValue : payIcons.getResourceId(index, defaultValue);
    }

    public String getPayType(int pay_type) {
        // Indexes the display order, so the same position can name a different channel after
        // updateSelectItem. An out-of-range position throws.
        return sortedPayTypes[pay_type];
    }

    /**
     * Returns the last matching position in payChannels. A null list or a null payTypeString is
     * caught and gives defaultValue.
     */
    private static int findPayChannelIndex(String payTypeString, int defaultValue) {
        int index = defaultValue;
        try {
            for (int pos = 0; pos < payChannels.length; pos++) {
                if (payTypeString.equals(payChannels[pos])) {
                    index = pos;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Returns false only when a configured minimum for payType is at least curPayAmount. For
     * example, a minimum of "1.00" rejects 1.0 and accepts 1.5. No table, an unlisted type, or any
     * lookup or parse error yields true.
     */
    public static boolean detectMinPayAmount(int payType, double curPayAmount) {
        boolean result = true;
        Log.d("PaymentActivityController", "detectMinPayAmount,minPayAmount=" + minPayAmount);
        try {
            if (minPayAmount != null) {
                String minAmount = null;
                switch (payType) {
                case 1:
                    minAmount = minPayAmount.getString("alipay");
                    break;
                case 2:
                    minAmount = minPayAmount.getString("unionpay");
                    break;
                case 4:
                    minAmount = minPayAmount.getString("cardpay");
                    break;
                case 7:
                    minAmount = minPayAmount.getString("tenpay");
                    break;
                // Types 7 and 8 share the tenpay minimum.
                case 8:
                    minAmount = minPayAmount.getString("tenpay");
                    break;
                default:
                    break;
                }
                if (!UtilTool.checkStringNull(minAmount)) {
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    // DecimalFormat.parse reads the leading number and throws ParseException if
                    // there is none, which lands in the catch and leaves the result true.
                    if (decimalFormat.parse(minAmount).doubleValue() >= curPayAmount) {
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PaymentActivityController", "occur exception in detect min pay amount ,error=" + e.getMessage());
        }
        return result;
    }
    public void uploadEventMsg(Context con){
        // Reports only when the vcoineventpoint flag, set from the server response in
        // PaymentActionDetailsInit, is true.
        if (OrderInfo.vcoineventpoint) { 
            ReportCollectMsgTask task = new ReportCollectMsgTask(con);
            task.execute((Void[]) null);
        }
    }
}
