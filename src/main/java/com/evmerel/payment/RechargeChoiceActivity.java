/*
 * Lets the user choose or type an amount in yuan for one payment channel, then starts that payment
 * through PaymentGW. onCreate reads the OrderInfo and the payment type from the launching intent.
 * It wires six preset amount views, the edit box and the submit button, and picks a title by
 * channel and by OrderInfo.mIsRecharge. doPayment writes the typed amount, in fen, into the
 * order's remainder balance, then hands the order and paymentHandler to the gateway. Results that
 * reach onActivityResult move on to DetectPayResultActivity, and the back key returns the order to
 * the caller with mRechargeResult.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.PaymentGW;
import com.evmerel.payment.provider.PaymentUsageUtils;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.util.Timer;

public class RechargeChoiceActivity extends BaseActivity {
    private TextView amount10Text;
    private TextView amount100Text;
    private TextView amount1000Text;
    private TextView amount2000Text;
    private TextView amount500Text;
    private TextView amount50Text;
    EditText amountEdit;
    private View.OnClickListener amountListener ;
    boolean timerStarted = false;

    OrderInfo orderInfo;

    private Intent launchIntent;
    private PaymentGW paymentGateway;

    /**
     * Static and public, so a value set here lasts across instances of this activity; onKeyDown
     * sends it as the result code when the user presses back.
     */
    public static int mRechargeResult = 15;
    private Handler paymentHandler;
    String paymentType;
    private Button submitButton;
    private View.OnClickListener submitListener;

    /**
     * The listeners and the handler are built here, each holding this activity, so they already
     * exist when onCreate attaches them to the views.
     */
    public RechargeChoiceActivity() {
        this.submitListener = new RechargeClickListener(this);
        this.amountListener = new AmountPresetClickListener(this);
        this.paymentHandler = new RechargeResultHandler(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawables, layouts, ids and strings are all looked up by name at run time through
        // ResourceUtil, so a renamed resource is not caught at compile time.
        getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getApplication(), "preference_background_color"));

        setContentView(ResourceUtil.getLayoutId(getApplication() ,"bbk_activity_vcoinchoice"));
        launchIntent = getIntent();
        // onCreate, doPayment, returnPayResult and onActivityResult all dereference this order, so
        // the launching intent has to carry it under "orderInfo".
        this.orderInfo = ((OrderInfo) this.launchIntent
                .getParcelableExtra("orderInfo"));
        this.paymentType = launchIntent.getStringExtra("payment_type");
        // test is only logged; retry is logged and later decides whether payment starts on its
        // own.
        int test = launchIntent.getIntExtra("test", 0);
        boolean retry = launchIntent.getBooleanExtra("retry", false);
        if (OrderInfo.logOnOff) {
            Log.d("retry","retry ="+retry+",payment_type="+this.paymentType+",test="+test+",orderInfo="+this.orderInfo);
        }
        this.amount10Text = ((TextView) findViewById(ResourceUtil.getId(getApplication() , "widget10")));
        this.amount50Text = ((TextView) findViewById(ResourceUtil.getId(getApplication() , "widget50")));
        this.amount100Text = ((TextView) findViewById(ResourceUtil.getId(getApplication() ,"widget100")));
        this.amount500Text = ((TextView) findViewById(ResourceUtil.getId(getApplication() , "widget500")));
        this.amount1000Text = ((TextView) findViewById(ResourceUtil.getId(getApplication() , "widget1000")));
        this.amount2000Text = ((TextView) findViewById(ResourceUtil.getId(getApplication() , "widget2000")));
        this.amountEdit = ((EditText) findViewById(ResourceUtil.getId(getApplication() , "inputamountedittext")));
        this.amountEdit.addTextChangedListener(new AmountTextWatcher(this));
        // All six preset views share this one listener instance.
        this.amount10Text.setOnClickListener(this.amountListener);
        this.amount50Text.setOnClickListener(this.amountListener);
        this.amount100Text.setOnClickListener(this.amountListener);
        this.amount500Text.setOnClickListener(this.amountListener);
        this.amount1000Text.setOnClickListener(this.amountListener);
        this.amount2000Text.setOnClickListener(this.amountListener);
        this.submitButton = ((Button) findViewById(ResourceUtil.getId(getApplication() ,"submit_game_card")));
        this.submitButton.setOnClickListener(this.submitListener);
        // In payment mode the box is prefilled from the remaining balance. doPayment later stores
        // the text back through yuanToFen, so the two conversions have to stay paired.
        if(!OrderInfo.mIsRecharge)
        {
            amountEdit.setText(UtilTool.fenToYuan(this.orderInfo.getRemainderBlance()));
        }
        // Puts the cursor after the last character, whether the box was prefilled or left empty,
        // so that typing appends.
        amountEdit.setSelection(amountEdit.length());
        if (OrderInfo.logOnOff) {
            Log.d("RechargeChoiceActivity", "RechargeChoiceActivity payment_type=" + this.paymentType + ",orderInfo=" + this.orderInfo);
        }
        // Stays 0 when paymentType matches none of the four channel names. The matches ignore case
        // and compare against the app's own string resources, so they change when those strings
        // change.
        int title_id = 0;
        if (this.getString(ResourceUtil.getStringId(getApplication() , "bbk_uppay"))
                .equalsIgnoreCase(this.paymentType)) {
            if (!OrderInfo.mIsRecharge) {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_uppay_title");
            } else {
                title_id = ResourceUtil.getStringId(getApplication() ,"bbk_recharge_uppay_title");
            }
        } else if (this.getString(ResourceUtil.getStringId(getApplication() , "bbk_alipay"))
                .equalsIgnoreCase(this.paymentType)) {
            if (!OrderInfo.mIsRecharge) {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_alipay_title");
            } else {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_recharge_alipay_title");
            }
        }else if (this.getString(ResourceUtil.getStringId(getApplication() , "bbk_tencent"))
                .equalsIgnoreCase(this.paymentType)) {
            if (!OrderInfo.mIsRecharge) {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_tencent_title");
            } else {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_recharge_tencent_title");
            }
        }
        else if (this.getString(ResourceUtil.getStringId(getApplication() , "bbk_weixin"))
                .equalsIgnoreCase(this.paymentType)) {
            if (!OrderInfo.mIsRecharge) {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_weixin_title");
            } else {
                title_id = ResourceUtil.getStringId(getApplication() , "bbk_recharge_weixin_title");
            }
        }
        showTitleMessage(title_id);
        showTitleLeftButton(ResourceUtil.getStringId(getApplication() , "bbk_back"));
        onTitleLeftButtonPressed(new TitleBackListener(this));
        // A first launch in payment mode starts paying at once with the prefilled amount and skips
        // the choice step. A retry or recharge mode waits for the user. RechargeFlagResetTask runs
        // once, 2000 ms later, on the Timer thread, not the UI thread, and then ends that thread.
        if (!retry && !OrderInfo.mIsRecharge) {
            this.timerStarted = true;
            Timer timer = new Timer();
            timer.schedule(new RechargeFlagResetTask(this, timer), 2000L);
            doPayment();
        }
        //用于统计
        PaymentUsageUtils.saveUsageData(this, "amount_show", PaymentUsageUtils.getPayTypeByName(this, paymentType));
    }

    /**
     * Back is consumed here and turned into a result for the caller; returning true keeps the base
     * class from also handling the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnPayResult(mRechargeResult);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the box text as yuan. For the uppay channel, Double.valueOf throws on empty or
     * non-numeric text, which lands in the catch. For example, "0.5" with uppay shows the toast
     * and returns, and that early return also skips the amount_submit record below. Other channels
     * get no minimum check here.
     */
    final void doPayment() {
        try {
            String mText = amountEdit.getText().toString();
            if (this.getString(ResourceUtil.getStringId(getApplication() , "bbk_uppay")).equalsIgnoreCase(this.paymentType)) {
                if (Double.valueOf(mText) < 1) {
                    Toast.makeText(this, "充值金额不能小于1元", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (OrderInfo.logOnOff) {
                Log.d("RechargeChoiceActivity", "doPayment mEditText.getText()=" + amountEdit.getText() + ",mText=" + UtilTool.yuanToFen(mText) + ",getRemainderBlance=" + this.orderInfo.getRemainderBlance());
            }
            // Overwrites the order's remainder balance with the chosen amount before the gateway
            // sees the order; the log above already runs yuanToFen on the same text.
            this.orderInfo.setRemainderBlance(UtilTool.yuanToFen(mText));

            // Each call builds a new gateway object, replacing any earlier one.
            this.paymentGateway = new PaymentGW(this , this.paymentType);
            this.paymentGateway.payment(this, this.paymentHandler, this.orderInfo);
        } catch (Exception e) {
            Log.e("RechargeChoiceActivity", "occur exception in starting payment", e);
            e.printStackTrace();
            // Any exception while starting payment ends here, and failForPay only logs its
            // arguments and closes the activity. The amount_submit record after the catch is still
            // saved.
            failForPay("4000", getString(ResourceUtil.getStringId(getApplication() , "bbk_pay_sys_error")));
        }
        //用于统计
        PaymentUsageUtils.saveUsageData(this, "amount_submit", PaymentUsageUtils.getPayTypeByName(this, paymentType));
    }

    /**
     * resCode and payMsg are only logged, and no result is set before finish.
     */
    public void failForPay(String resCode, String payMsg) {
        Log.d("RechargeChoiceActivity", "failForPay pay_msg=" + payMsg + ",rescode=" + resCode);
        finish();
    }

    /**
     * Every caller is counted as amount_cancel. setResult comes before finish, so the code and the
     * order reach the caller when the activity closes.
     */
    final void returnPayResult(int resultCode) {
        if (OrderInfo.logOnOff) {
            Log.d("RechargeChoiceActivity", "returnPayResult result_code=" + resultCode + ",orderInfo=" + this.orderInfo);
        }

        //用于统计
        PaymentUsageUtils.saveUsageData(this, "amount_cancel", PaymentUsageUtils.getPayTypeByName(this, paymentType));
        // Clears result_code so that the returned order carries none.
        this.orderInfo.setResult_code(null);
        this.orderInfo.setBlance(this.orderInfo.getBlance());
        Intent resultIntent = new Intent();
        resultIntent.putExtra("orderInfo", this.orderInfo);
        setResult(resultCode, resultIntent);
        finish();
    }

    /**
     * Null data, or data without extras, is ignored. For requestCode 262144, only result codes
     * 458769 or 458753 with result_code "00", "01" or "03" move on to result checking. Other
     * result codes under that request fall through and do nothing. Any other request moves on
     * only when pay_result is "success", ignoring case.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("RechargeChoiceActivity", "onActivityResult requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
        if(data!=null && data.getExtras()!=null) {
            Bundle extras = data.getExtras();
            // pay_result is only consulted for request codes other than 262144.
            String result = extras.getString("pay_result");
            if (requestCode == 262144) {
                if ((resultCode == 458769) || (resultCode == 458753)) {
                    String result_code = extras.getString("result_code");
                    Log.d("RechargeChoiceActivity", "=======onActivityResult weixin result=" + result_code);
                    if(result_code!=null) {
                        if (result_code.equals("00") || result_code.equals("01") || result_code.equals("03")) {
                            Intent detectIntent = new Intent(this, DetectPayResultActivity.class);
                            detectIntent.putExtra("orderInfo", this.orderInfo);
                            // With FLAG_ACTIVITY_FORWARD_RESULT, the detect activity's result goes
                            // to this activity's caller, and finishing right after takes this
                            // screen off the back stack.
                            detectIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            startActivity(detectIntent);

                            finish();
                        }
                    }
                    // Under request 262144 with either matching result code, this returns whether
                    // or not the detect activity was started.
                    return;
                }
            } else if ("success".equalsIgnoreCase(result)) {
                Intent detectIntent = new Intent(this, DetectPayResultActivity.class);
                detectIntent.putExtra("orderInfo", this.orderInfo);
                detectIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(detectIntent);

                finish();
            }
        }
    }
}
