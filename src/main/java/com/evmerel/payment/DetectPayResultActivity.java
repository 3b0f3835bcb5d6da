/*
 * Shows a waiting screen while a payment or recharge result is detected, then replaces it with a
 * success, failure, partly-paid or timeout view. onCreate reads the order from the intent, greys
 * out the main button with a countdown label, starts a timer thread through restartTimer and runs
 * a poll task. The stage field picks the timer length, and resultPending records whether a result
 * is still awaited. showResult stops the timer and is where the buttons become clickable and get
 * this activity as their listener. onClick then either returns the order to the caller or forwards
 * it to a retry screen chosen by payment type.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.PaymentHelper;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.net.URL;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener, so one onClick serves both buttons and tells them apart
 * by reference.
 */
public class DetectPayResultActivity extends BaseActivity implements OnClickListener {
    
    OrderInfo orderInfo;
    Button primaryButton;
    Button secondaryButton;
    TextView titleView;
    TextView contentView;
    TextView balanceView;
    private TextView customerServiceView;
    ImageView iconView;
    /**
     * Number shown in the main button's waiting label; restartTimer resets it from stage.
     */
    int countdown = 10;
    Handler handler = new ResultHandler(this);
    /**
     * Picks the timer length in restartTimer: 0 gives 10, 1 gives 20, 2 gives 30 and 3 gives 60,
     * while 4 or more starts no timer.
     */
    int stage = 0;
    /**
     * Set true each time restartTimer starts a timer and cleared by showResult.
     */
    boolean resultPending;
    /**
     * Current timer thread, set to null whenever restartTimer or showResult interrupts it.
     */
    Thread timerThread;
    /**
     * One Runnable instance is shared by every timer thread that restartTimer creates.
     */
    private Runnable timerTask = new ResultTimerTask(this);
    
    protected PaymentHelper paymentHelper;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplication(),"bbk_detect_result_layout"));
        showTitleMessage(ResourceUtil.getStringId(getApplication(),"bbk_paytype_title"));
       
        // The launching intent must carry an "orderInfo" parcelable, because the log below,
        // onClick and showResult dereference it without a null check.
        orderInfo = getIntent().getParcelableExtra("orderInfo");
        paymentHelper = new PaymentHelper(this);
        // OrderInfo.mIsRecharge is a static flag, so recharge or payment wording follows
        // class-wide state rather than this order; the branch replaces the title set just above.
        if(!OrderInfo.mIsRecharge){
           this.showTitleMessage(ResourceUtil.getStringId(getApplication(),"bbk_paytype_title"));
        }else{
          this. showTitleMessage(ResourceUtil.getStringId(getApplication(),"bbk_recharge_title"));
        	
        }
        this.setLeftButtonGone();
        // Starts greyed, unclickable and with no listener, so taps do nothing until showResult
        // enables it.
        primaryButton = (Button) findViewById(ResourceUtil.getId(getApplication(),"bbk_pay_result_btn1"));
        primaryButton.setBackgroundResource(ResourceUtil.getDrawableId(getApplication(),"bbk_btn_disable"));
        primaryButton.setClickable(false);
        primaryButton.setTextColor(getResources().getColor(ResourceUtil.getColorId(getApplication(),"bbk_TextColorWhite")));
        // The String[] reaches getString's varargs as the format arguments, so the label shows the
        // starting count of 10.
        primaryButton.setText(getString(ResourceUtil.getStringId(getApplication(),"bbk_result_detecting_bt"), new String[]{""+this.countdown}));
        
        
        secondaryButton = (Button) findViewById(ResourceUtil.getId(getApplication(),"bbk_pay_result_btn2"));
        titleView = (TextView) findViewById(ResourceUtil.getId(getApplication(),"bbk_pay_result_title"));
        contentView = (TextView) findViewById(ResourceUtil.getId(getApplication(),"bbk_pay_result_content"));
        balanceView = (TextView) findViewById(ResourceUtil.getId(getApplication(),"bbk_pay_result_user_balance"));
        iconView = (ImageView) findViewById(ResourceUtil.getId(getApplication(),"bbk_pay_result_icon"));
        // Waiting icon; the timeout view keeps it, because showResult changes the icon only for
        // success, failure and partly paid.
        iconView.setBackgroundResource(ResourceUtil.getDrawableId(getApplication(),"bbk_topup_wait"));
        //客服电话
        customerServiceView = (TextView) findViewById(ResourceUtil.getId(getApplication(),"bbk_customor_service"));
        customerServiceView.setText(OrderInfo.custService);
        timerThread = new Thread(timerTask);
        // restartTimer interrupts and drops the unstarted thread made above, then starts a fresh
        // one; stage is still 0, so the countdown begins at 10.
        restartTimer();

        ResultPollTask pollTask=new ResultPollTask(this);
        // The poll task gets a single null URL as its only argument.
        pollTask.execute(new URL[]{null});
        Log.d("PaymentActivity",orderInfo.toString());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed, so the main button that showResult enables is the only way off
            // this screen; other keys get default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
            
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Stops any current timer, sets countdown from stage and, for a stage below 4, starts a new
     * thread over timerTask and marks the result pending. Example: stage 2 sets countdown to 30
     * and starts a thread. Stage 4 keeps the old countdown, starts nothing and leaves timerThread
     * null. A negative stage matches no case and keeps the old countdown, but it is below 4, so it
     * still starts a thread.
     */
    final void restartTimer() {
        if (timerThread != null) {
            timerThread.interrupt();
            timerThread = null;
        }
        switch (stage) {
            case 0:
                countdown = 10;
                break;
            case 1:
                countdown = 20;
                break;
            case 2:
                countdown = 30;
                break;
            case 3:
                countdown = 60;
                break;
            default:
                break;
        }
        if (stage < 4) {
            timerThread = new Thread(timerTask);
            resultPending = true;
            timerThread.start();
        }
    }


	@Override
	public void onClick(View v) {
		// Reads the payment type for the log, so any click needs a non-null orderInfo.
		Log.d("PaymentActivity","PaySuccActivity returnPayResult view="+v+",orderInfo.getPaymentType()="+orderInfo.getPaymentType());
        // The bundle always says "success" with RESULT_OK; the outcome differs only in the result
        // code that showResult stored on orderInfo: "9000" for success, "4006" for failure,
        // partial payment and timeout.
        if (v == primaryButton) {//返回
        	Log.d("PaymentActivity","PaySuccActivity returnPayResult");
            Intent resultIntent=new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("pay_result","success");
            bundle.putParcelable("orderInfo", orderInfo);
            resultIntent.putExtra("pay_result", bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        // Shown only after failure or partial payment; it reopens a payment screen for the same
        // order.
        if (v == secondaryButton) {
            	
            // Routes by payment type: 4 goes to CardActivity, 5 to JCardActivity flagged as a game
            // card, and 1, 2, 7 and 8 to RechargeChoiceActivity. Any other type matches no case,
            // so the click does nothing and the screen stays.
            switch (orderInfo.getPaymentType()) {
	            case 4:
	                Intent  intent = new Intent(DetectPayResultActivity.this, CardActivity.class);
	                intent.putExtra("orderInfo", orderInfo);					
	                // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the new
	                // screen, so after finish() the retry screen's result goes to whoever started
	                // this one.
	                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	                startActivity(intent);
	                finish();
					break;
				case 5:
					intent = new Intent(DetectPayResultActivity.this, JCardActivity.class);
					intent.putExtra("gamecard", true);
		            intent.putExtra("orderInfo", orderInfo);					
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					finish();
					break;
				case 1:
				case 2:
				case 7:
				case 8:
					intent = new Intent(DetectPayResultActivity.this, RechargeChoiceActivity.class);
					// Amount still owed, not clamped: price 1000, ticket 200 and balance 300 give
					// 500, and a balance above price minus ticket gives a negative value. Both
					// remainder fields get the same number.
					long remainderBalance = orderInfo.getPrice()-orderInfo.getTicketAmount()-orderInfo.getBlance();
					orderInfo.setRemainderBlance(remainderBalance);
					orderInfo.setRemainderBlanceY(remainderBalance);
					intent.putExtra("orderInfo", orderInfo);
					// Besides the order, the retry screen gets the pay type that UtilTool derives
					// from the numeric payment id, plus a retry flag.
					intent.putExtra("payment_type", UtilTool.getPayTypeByPayId(DetectPayResultActivity.this, orderInfo.getPaymentType()));
					intent.putExtra("retry", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					startActivity(intent);
					finish();
					break;
            }
        	
        }
	}

    // Stops the timer and shows the detected result: 1 success, 2 failure, 3 partly paid, 4 timeout
    static void showResult(DetectPayResultActivity activity, int resultType, String message) {
        // Runs before the switch, so a resultType outside 1 to 4 still stops the timer but leaves
        // every view unchanged and the main button disabled.
        activity.resultPending = false;
        if (activity.timerThread != null) {
            activity.timerThread.interrupt();
            activity.timerThread = null;
        }
        switch (resultType) {
            case 1:
                // "9000" is the success code that the primary button's result carries back on the
                // order.
                activity.orderInfo.setResult_code("9000");
                if (!OrderInfo.mIsRecharge) {
                    activity.titleView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_rechange_pay_successful"));
                    // A zero ticket amount selects the two-argument text with the recharged and
                    // deducted amounts; otherwise the ticket amount is a third argument. Each
                    // amount is converted with fenToYuan.
                    if (activity.orderInfo.getTicketAmount() == 0L) {
                        // The recharge order amount is a string parsed with Long.parseLong, which
                        // throws NumberFormatException if it is null or not a whole number.
                        activity.contentView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_rechange_pay_succ_content_no_ticket1"),
                                new String[]{""+UtilTool.fenToYuan(Long.parseLong(activity.orderInfo.getRechargeOrderAmount())),
                                        ""+UtilTool.fenToYuan(activity.orderInfo.getDeductAmount())}));
                    } else {
                        activity.contentView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_rechange_pay_succ_content1"),
                                new String[]{""+UtilTool.fenToYuan(Long.parseLong(activity.orderInfo.getRechargeOrderAmount())),
                                        ""+UtilTool.fenToYuan(activity.orderInfo.getDeductAmount()),
                                        UtilTool.fenToYuan(activity.orderInfo.getTicketAmount())}));
                    }
                    activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_topup_success_back"));
                } else {
                    // Recharge mode shows only the recharged amount, with the plain back label on
                    // the button.
                    activity.titleView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_succ_tip"));
                    activity.contentView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_succ_content"),
                            new String[]{""+UtilTool.fenToYuan(Long.parseLong(activity.orderInfo.getRechargeOrderAmount()))}));
                    activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_back"));
                }
                activity.balanceView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_pay_result_user_balance"),
                        new String[]{UtilTool.fenToYuan(activity.orderInfo.getBlance())}));
                activity.balanceView.setVisibility(View.VISIBLE);
                // Enabling the primary button and attaching the listener here gives the user a way
                // out, since Back is consumed.
                activity.primaryButton.setClickable(true);
                activity.primaryButton.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_btn_default"));
                activity.primaryButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity.getApplication(), "bbk_TextColorWhite")));
                activity.primaryButton.setOnClickListener(activity);
                activity.secondaryButton.setVisibility(View.GONE);
                activity.iconView.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_topup_succ"));
                return;
            case 2:
                // The title bar string comes from the payment type and the recharge flag; unknown
                // types fall back to the generic payment or recharge title.
                if (activity.orderInfo != null) {
                    Log.d("PaymentActivity", "-----orderInfo.getPaymentType()------------------" + activity.orderInfo.getPaymentType());
                    if (!OrderInfo.mIsRecharge) {
                        switch (activity.orderInfo.getPaymentType()) {
                            case 1:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_alipay_title"));
                                break;
                            case 2:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_uppay_title"));
                                break;
                            case 4:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_card_title"));
                                break;
                            case 5:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_game_card_title"));
                                break;
                            case 7:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_weixin_title"));
                                break;
                            case 8:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_tencent_title"));
                                break;
                            default:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_paytype_title"));
                                break;
                        }
                    } else {
                        switch (activity.orderInfo.getPaymentType()) {
                            case 1:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_alipay_title"));
                                break;
                            case 2:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_uppay_title"));
                                break;
                            case 4:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_card_title"));
                                break;
                            case 5:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_gcard_title"));
                                break;
                            case 7:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_weixin_title"));
                                break;
                            case 8:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_tencent_title"));
                                break;
                            default:
                                activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_recharge_title"));
                                break;
                        }
                    }
                } else {
                    activity.showTitleMessage(ResourceUtil.getStringId(activity.getApplication(), "bbk_paytype_title"));
                }
                // Failure view: code "4006", no balance line, the primary button restyled with the
                // ticket colour, and a visible retry button.
                activity.orderInfo.setResult_code("4006");
                activity.titleView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_topup_is_failure"));
                activity.contentView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_topup_is_failure1"));
                activity.balanceView.setVisibility(View.GONE);
                activity.primaryButton.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_btn_back_game"));
                activity.primaryButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity.getApplication(), "bbk_ticket_color")));
                if (!OrderInfo.mIsRecharge) {
                    activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_topup_success_back"));
                } else {
                    activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_back"));
                }
                activity.primaryButton.setClickable(true);
                activity.primaryButton.setOnClickListener(activity);
                activity.secondaryButton.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_btn_default"));
                activity.secondaryButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity.getApplication(), "bbk_TextColorWhite")));
                // Retry goes through onClick's payment-type routing, carrying the same order.
                activity.secondaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_pay_retry"));
                activity.secondaryButton.setVisibility(View.VISIBLE);
                activity.secondaryButton.setOnClickListener(activity);
                activity.iconView.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_topup_fail"));
                return;
            case 3:
                // Partly-paid view: the content shows the recharge amount and the amount still
                // needed from getNeedAmount, with the balance line shown.
                activity.orderInfo.setResult_code("4006");
                activity.titleView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_pay_fail_tip"));
                activity.contentView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_pay_fail_content"),
                        new String[]{UtilTool.fenToYuan(Long.parseLong(activity.orderInfo.getRechargeOrderAmount())),
                                ""+UtilTool.fenToYuan(activity.orderInfo.getNeedAmount())}));
                activity.balanceView.setText(activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_pay_result_user_balance"),
                        new String[]{UtilTool.fenToYuan(activity.orderInfo.getBlance())}));
                activity.balanceView.setVisibility(View.VISIBLE);
                activity.primaryButton.setClickable(true);
                // Unlike the failure and timeout views, this label does not depend on the recharge
                // flag.
                activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_topup_success_back"));
                activity.primaryButton.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_btn_back_game"));
                activity.primaryButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity.getApplication(), "bbk_ticket_color")));
                activity.primaryButton.setOnClickListener(activity);
                activity.secondaryButton.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_btn_default"));
                activity.secondaryButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity.getApplication(), "bbk_TextColorWhite")));
                // The continue button uses the same payment-type routing in onClick as retry.
                activity.secondaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_pay_continue"));
                activity.secondaryButton.setVisibility(View.VISIBLE);
                activity.secondaryButton.setOnClickListener(activity);
                activity.iconView.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_topup_continue"));
                return;
            case 4:
                // Timeout view: only the primary button is offered, and the icon is left as the
                // waiting icon set in onCreate.
                activity.orderInfo.setResult_code("4006");
                activity.titleView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_detect_result_time_out"));
                activity.balanceView.setVisibility(View.GONE);
                activity.primaryButton.setBackgroundResource(ResourceUtil.getDrawableId(activity.getApplication(), "bbk_btn_default"));
                activity.primaryButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity.getApplication(), "bbk_TextColorWhite")));
                // Button label and timeout text follow the static recharge flag.
                if (!OrderInfo.mIsRecharge) {
                    activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_topup_success_back"));
                    activity.contentView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_detect_result_time_out_content"));
                } else {
                    activity.primaryButton.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_back"));
                    activity.contentView.setText(ResourceUtil.getStringId(activity.getApplication(), "bbk_detect_recjarge_result_time_out"));
                }
                activity.primaryButton.setClickable(true);
                activity.primaryButton.setOnClickListener(activity);
                activity.secondaryButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // Builds the request parameters and starts the payment result query
    static void queryPayResult(DetectPayResultActivity activity) {
        // Device model and id come from a DeviceInfo built on the activity.
        DeviceInfo info = new DeviceInfo(activity);
        // Seven fixed parameters: constant version and signing method, then the order's signature,
        // the device model and id, the transaction number and the recharge order number.
        NameValuePair[] pairs = new NameValuePair[7];
        pairs[0] = new BasicNameValuePair("version", "1.0.0");
        pairs[1] = new BasicNameValuePair("signMethod", "MD5");
        pairs[2] = new BasicNameValuePair("signature", activity.orderInfo.getSignature());
        pairs[3] = new BasicNameValuePair("model", info.getDeviceModel());
        pairs[4] = new BasicNameValuePair("imei", info.getDeviceId());
        pairs[5] = new BasicNameValuePair("orderNumber", activity.orderInfo.getTransNo());
        pairs[6] = new BasicNameValuePair("rechargeOrderNumber", activity.orderInfo.getRechargeOrderNumber());
        // When the static OrderInfo.logOnOff is set, every pair, signature and device id included,
        // is written at error level as index and value.
        if (OrderInfo.logOnOff) {
            for (int index = 0; index < pairs.length; index++) {
                Log.e("PaymentActivity", "---------DetectPayResultActivity------nameValuePairs" + index + "=" + pairs[index]);
            }
        }
        // The whole pairs array is passed as the query task's varargs parameters.
        PayResultQueryTask queryTask = new PayResultQueryTask(activity);
        queryTask.execute(pairs);
    }
	
	
}
