/*
 * Collects a game card's number and password, checks both, and copies them with a fixed card type
 * into the order taken from the intent. The order then goes to PaymentGW together with a
 * JCardHandler bound to this activity. A submitting flag blocks repeat taps, and JCardResetTask is
 * scheduled on each accepted tap. Leaving the screen sends the order back to the caller through
 * returnPayResult, which finishes the activity.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.PaymentGW;
import com.evmerel.payment.provider.PaymentUsageUtils;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.util.Timer;

public class JCardActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = "JCardActivity";
	private Button submitButton;
	EditText cardNumberInput;
	private EditText cardPasswdInput;
	private String cardType;
	boolean submitting = false;
	OrderInfo orderInfo;
	/**
	 * After all spaces are removed, the card number must have exactly this length, and the trimmed
	 * password must match the length below.
	 */
	int cardNumLength = 16;
	private int cardPasswdLength = 16;
	private Handler handler = new JCardHandler(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getApplication(), "preference_background_color"));
		setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_activity_game_card"));
		// The order comes from the starting intent, and the static OrderInfo.mIsRecharge flag
		// picks which title is shown.
		orderInfo = ((OrderInfo) getIntent().getParcelableExtra("orderInfo"));
		if (!OrderInfo.mIsRecharge) {
			showTitleMessage(ResourceUtil.getStringId(getApplication(), "bbk_game_card_title"));
		} else {
			showTitleMessage(ResourceUtil.getStringId(getApplication(), "bbk_recharge_gcard_title"));
		}
		showTitleLeftButton(ResourceUtil.getStringId(getApplication(), "bbk_back"));
		onTitleLeftButtonPressed(new JCardBackListener(this));
		this.cardNumberInput = ((EditText) findViewById(ResourceUtil.getId(getApplication(), "card_number")));
		this.cardPasswdInput = ((EditText) findViewById(ResourceUtil.getId(getApplication(), "card_passwd")));
		this.submitButton = ((Button) findViewById(ResourceUtil.getId(getApplication(), "submit_game_card")));
		this.submitButton.setOnClickListener(this);

		// The card type is fixed here and is written into the order only when a submit passes
		// validation.
		this.cardType = "100004";
		cardNumberInput.addTextChangedListener(new JCardTextWatcher(this));
		PaymentUsageUtils.saveUsageData(this, "cardpay_show", "2");
	}

	public void onBackPressed() {
		PaymentUsageUtils.saveUsageData(this, "cardpay_cancel", "2");
		// Logs a cancel usage event, then returns result code 4 with the order.
		returnPayResult(4);
	}

	public void onClick(View v) {
		if (v == submitButton) {
			if (submitting) {
				return;
			}
			// While submitting is true, later taps return at the top. The task scheduled here runs
			// on a Timer thread after 1000 ms.
			new Timer().schedule(new JCardResetTask(this), 1000L);
			submitting = true;
			String cardNum = cardNumberInput.getText().toString().trim().replace(" ", "");
			String cardPasswd = cardPasswdInput.getText().toString().trim();

			boolean result = true;
			// The checks run in order, and only the first failure shows a toast: a number that
			// UtilTool.checkStringNull rejects, a rejected password, a number whose
			// spaces-stripped length is not 16, then a password whose trimmed length is not 16.
			// The expected length is passed into the message.
			if (UtilTool.checkStringNull(cardNum.trim().replace(" ", ""))) {
				Toast.makeText(this, getString(ResourceUtil.getStringId(getApplication(), "bbk_card_num_empty")), Toast.LENGTH_SHORT).show();
				result = false;
			} else if (UtilTool.checkStringNull(cardPasswd)) {
				Toast.makeText(this, getString(ResourceUtil.getStringId(getApplication(), "bbk_card_pwd_empty")), Toast.LENGTH_SHORT).show();
				result = false;
			} else if (cardNum.trim().replace(" ", "").length() != this.cardNumLength) {
				Toast.makeText(this, getString(ResourceUtil.getStringId(getApplication(), "bbk_card_num_le_len"), new String[] { this.cardNumLength + "" }), Toast.LENGTH_SHORT).show();
				result = false;
			} else if (cardPasswd.trim().length() != this.cardPasswdLength) {
				Toast.makeText(this, getString(ResourceUtil.getStringId(getApplication(), "bbk_card_pwd_le_len"), new String[] { this.cardPasswdLength + "" }), Toast.LENGTH_SHORT).show();
				result = false;
			}
			if (result) {
				this.orderInfo.setCard_num(cardNum);
				this.orderInfo.setCard_pwd(cardPasswd);
				this.orderInfo.setCard_type(this.cardType);
				submitCardPayment();
			}
		}
	}

	private void submitCardPayment() {
		Log.d("JCardActivity", "start card payment,amount=" + this.orderInfo.getCard_amount() + ",card type=" + this.orderInfo.getCard_type());

		PaymentGW pay = new PaymentGW(this, getString(ResourceUtil.getStringId(getApplication(), "bbk_game_card")));
		try {
			// Any exception thrown while starting the payment shows a server failure toast, and
			// the submit usage event below is saved either way.
			pay.payment(this, this.handler, this.orderInfo);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(ResourceUtil.getStringId(getApplication(), "bbk_msg_server_failed")), Toast.LENGTH_LONG).show();
		}

		PaymentUsageUtils.saveUsageData(this, "cardpay_submit", "2");
	}

	final void returnPayResult(int result) {
		if (OrderInfo.logOnOff)
			Log.d("JCardActivity", "returnPayResult result_code=" + result + ",orderInfo=" + this.orderInfo);
		// The result code inside the order is cleared before the order is sent back, so the
		// outcome reaches the caller only as the activity result code.
		this.orderInfo.setResult_code(null);
		Intent intent = new Intent();
		intent.putExtra("orderInfo", this.orderInfo);
		setResult(result, intent);
		finish();
	}
}
