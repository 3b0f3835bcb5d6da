/*
 * Shows the outcome of a payment, using the order and the result code in the starting intent, and
 * reports a success to a server. On success it displays the deducted amount, any ticket amount and
 * the balance, then posts the order's identifiers through PostPayInfoTask. On failure it shows a
 * fail icon and empties the text. Back and the confirm button both end in returnPayResult, which
 * puts the order and a success or fail flag into a bundle.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PaySuccActivity extends BaseActivity implements OnClickListener {
	private TextView statusView;
	private TextView contentView;
	private TextView balanceView;
	private TextView customerServiceView;

	private Button confirmButton;
	private ImageView iconView;
	private int payResult;
	private OrderInfo orderInfo;
	private Intent intent;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_pay_succ_layout"));
		this.intent = getIntent();
		this.orderInfo = ((OrderInfo) intent.getParcelableExtra("orderInfo"));
		// A missing vcoinpay_result extra reads as 0, which takes the success branch below.
		this.payResult = this.intent.getIntExtra("vcoinpay_result", 0);

		if (OrderInfo.logOnOff) {
			Log.d("PaymentActivity", "PaySuccActivity onCreate=" + this.orderInfo + ",vcoinpay_result=" + this.payResult);
		}
		showTitleMessage(ResourceUtil.getStringId(getApplication(), "bbk_paytype_title"));
		setLeftButtonGone();
		this.statusView = ((TextView) findViewById(ResourceUtil.getId(getApplication(), "bbk_pay_succ_id")));
		this.contentView = ((TextView) findViewById(ResourceUtil.getId(getApplication(), "bbk_pay_succ_content")));
		this.balanceView = ((TextView) findViewById(ResourceUtil.getId(getApplication(), "bbk_pay_succ_user_blance")));
		this.iconView = ((ImageView) findViewById(ResourceUtil.getId(getApplication(), "topup_succ_icon_id")));
		// Each amount shown goes through UtilTool.fenToYuan before it is put into the formatted
		// string.
		if (this.payResult == 0) {
			this.iconView.setBackgroundResource(ResourceUtil.getDrawableId(getApplication(), "bbk_topup_succ"));
			this.statusView.setText(ResourceUtil.getStringId(getApplication(), "bbk_pay_succ"));
			// A ticket amount of exactly 0 selects the message with only the deducted amount. Any
			// other value adds the ticket amount as a second argument.
			if (this.orderInfo.getTicketAmount() == 0L) {
				this.contentView.setText(getString(ResourceUtil.getStringId(getApplication(), "bbk_rechange_pay_succ_content_no_ticket"), new String[] { UtilTool.fenToYuan(this.orderInfo.getDeductAmount()) + "" }));
			} else {
				this.contentView.setText(getString(ResourceUtil.getStringId(getApplication(), "bbk_rechange_pay_succ_content"), new String[] { UtilTool.fenToYuan(this.orderInfo.getDeductAmount()) + "", UtilTool.fenToYuan(this.orderInfo.getTicketAmount()) }));
			}
			this.balanceView.setText(getString(ResourceUtil.getStringId(getApplication(), "bbk_pay_result_user_balance"), new String[] { UtilTool.fenToYuan(this.orderInfo.getBlance()) + "" }));
			// Posting happens only on this success path and once per onCreate, so a recreated
			// activity posts again.
			postPayInfo();
		} else {
			this.iconView.setBackgroundResource(ResourceUtil.getDrawableId(getApplication(), "bbk_topup_fail"));
			this.statusView.setText(ResourceUtil.getStringId(getApplication(), "bbk_pay_fail"));
			this.contentView.setText("");
			this.balanceView.setText("");
		}
		this.confirmButton = ((Button) findViewById(ResourceUtil.getId(getApplication(), "bbk_pay_succ_bt")));
		this.confirmButton.setOnClickListener(this);
		this.customerServiceView = ((TextView) findViewById(ResourceUtil.getId(getApplication(), "bbk_customor_service")));
		// The customer service text comes from the static OrderInfo.custService, and an empty
		// value leaves the view blank.
		if (!(OrderInfo.custService.equals(""))) {
			this.customerServiceView.setText(OrderInfo.custService);
		} else
			this.customerServiceView.setText("");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and the confirm button both return the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default handling cannot finish the
			// activity without setting a result.
			returnPayResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets result code 9000 on success and 4006 otherwise. The activity result is always RESULT_OK,
	 * and the real outcome is carried in the pay_result bundle.
	 */
	private void returnPayResult() {
		if (this.payResult == 0) {
			this.orderInfo.setResult_code("9000");
		} else
			this.orderInfo.setResult_code("4006");
		Log.d("PaymentActivity", "PaySuccActivity returnPayResult");
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		if (this.payResult == 0) {
			mBundle.putString("pay_result", "success");
		} else {
			mBundle.putString("pay_result", "fail");
		}
		// The order, now carrying its result code, travels inside the bundle under pay_result
		// rather than as a top-level extra.
		mBundle.putParcelable("orderInfo", this.orderInfo);
		intent.putExtra("pay_result", mBundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClick(View v) {
		if (v == this.confirmButton)
			returnPayResult();
	}

	/**
	 * Builds seven fixed-position name-value pairs and hands them to PostPayInfoTask. They hold
	 * the order's signature, transaction number and recharge order number, plus the device model
	 * and id.
	 */
	private void postPayInfo() {
		DeviceInfo deviceInfo = new DeviceInfo(this);
		NameValuePair[] nameValuePairs = new NameValuePair[7];
		nameValuePairs[0] = new BasicNameValuePair("version", "1.0.0");
		// version and signMethod are constant labels. The signature value itself is taken from the
		// order and is not computed here.
		nameValuePairs[1] = new BasicNameValuePair("signMethod", "MD5");
		nameValuePairs[2] = new BasicNameValuePair("signature", this.orderInfo.getSignature());
		nameValuePairs[3] = new BasicNameValuePair("model", deviceInfo.getDeviceModel());
		nameValuePairs[4] = new BasicNameValuePair("imei", deviceInfo.getDeviceId());
		nameValuePairs[5] = new BasicNameValuePair("orderNumber", this.orderInfo.getTransNo());
		nameValuePairs[6] = new BasicNameValuePair("rechargeOrderNumber", this.orderInfo.getRechargeOrderNumber());
		// When logging is on, every pair is logged at error level before sending.
		if (OrderInfo.logOnOff) {
			int i = 0;
			while (i < nameValuePairs.length) {
				Log.e("PaymentActivity", "---------PaySuccActivity------nameValuePairs" + i + "=" + nameValuePairs[i]);
				++i;
			}
		}
		PostPayInfoTask postPayInfoTask = new PostPayInfoTask(this);
		postPayInfoTask.execute(nameValuePairs);
	}
}
