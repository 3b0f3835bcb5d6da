/*
 * Takes a prepaid card's amount, number and password, checks them, writes them onto the OrderInfo
 * received through the intent, and hands that order to PaymentGW along with a handler built on
 * this activity. onCreate must run first: it binds the views, loads the amount lists, sets the
 * default card type and attaches the tab, back and text-watcher listeners, each of which is given
 * this activity. Submit clicks are gated by the submitting flag. Leaving with the system back key
 * returns result code 4 with the order attached.
 */
package com.evmerel.payment;

import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class CardActivity extends BaseActivity implements OnClickListener {
	
	public static final String TAG = "CardActivity";
	
	TextView ydTab;
	TextView ltTab;
	TextView dxTab;
	EditText amountInput;
	EditText numberInput;
	EditText passwdInput;
	private Button submitButton;
	TextView cardLenTip;
	TextView csTip;
	private String[] ydTypes;
	private String[] ltTypes;
	private String[] dxTypes;
	private String[] gameTypes;
	/**
	 * onClick maps 1, 2 and 3 to the three phone-card amount lists and 4 to the game-card list;
	 * any other value leaves the picker list id at 0.
	 */
	int cardTypeIndex = 1;
	OrderInfo orderInfo;
	/**
	 * card type
	 */
	String cardTypeId;
	
	/**
	 * Exact lengths that checkUserInput requires for the card number (spaces removed) and the
	 * password (trimmed); both are also shown in the length tip.
	 */
	int cardNumLength = 17;
	int cardPwdLength = 18;
	/**
	 * Set true on each accepted submit click; while it is true, onClick ignores further submit
	 * clicks.
	 */
	boolean submitting = false;

	/**
	 * Passed to PaymentGW.payment so the payment result comes back through it.
	 */
	private Handler handler = new CardResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getApplication(), "preference_background_color"));
		setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_activity_card"));
		
		Intent intent = getIntent();
		// Later code, including the log line and the submit path, dereferences this, so the caller
		// must put an OrderInfo under "orderInfo".
		orderInfo = (OrderInfo) intent.getParcelableExtra("orderInfo");

		if(OrderInfo.logOnOff){
			Log.d(TAG,orderInfo.toString());
		}
		// mIsRecharge is static on OrderInfo, so the title follows whatever value was last set
		// anywhere in the process.
		if (!OrderInfo.mIsRecharge) {
			showTitleMessage(ResourceUtil.getStringId(getApplication(),"bbk_card_title"));
		} else {
			showTitleMessage(ResourceUtil.getStringId(getApplication(),"bbk_recharge_card_title"));
		}
		showTitleLeftButton(ResourceUtil.getStringId(getApplication(),"bbk_back"));
		onTitleLeftButtonPressed(new CardBackClickListener(this));

		ydTab = ((TextView) findViewById(ResourceUtil.getId(getApplication(),"order_by_yd")));
		ydTab.setText(ResourceUtil.getStringId(getApplication(),"bbk_phone_card_yidong"));
		ydTab.setOnClickListener(new CardTabClickListener(this, 0));
		ltTab = ((TextView) findViewById(ResourceUtil.getId(getApplication(),"order_by_lt")));
		ltTab.setText(ResourceUtil.getStringId(getApplication(),"bbk_phone_card_liantong"));
		ltTab.setOnClickListener(new CardTabClickListener(this, 1));
		dxTab = ((TextView) findViewById(ResourceUtil.getId(getApplication(),"order_by_dx")));
		dxTab.setText(ResourceUtil.getStringId(getApplication(),"bbk_phone_card_dianxin"));
		dxTab.setOnClickListener(new CardTabClickListener(this, 2));
		cardLenTip = (TextView) findViewById(ResourceUtil.getId(getApplication(),"bbk_card_len_tip"));
		// The tip text is formatted with both lengths as strings, here "17" and "18".
		cardLenTip.setText(getString(ResourceUtil.getStringId(getApplication(),"bbk_card_tip3"),
				new String[] { cardNumLength+"", cardPwdLength+"" }));
		csTip = (TextView) findViewById(ResourceUtil.getId(getApplication(),"bbk_card_cs_tip"));
		csTip.setText(getString(ResourceUtil.getStringId(getApplication(),"bbk_card_tip4"),
				new String[] { getString(ResourceUtil.getStringId(getApplication(),"bbk_client_server_yd")) }));
		amountInput = (EditText) findViewById(ResourceUtil.getId(getApplication(),"sp_game_card_amount"));
		numberInput = (EditText) findViewById(ResourceUtil.getId(getApplication(),"card_number"));
		passwdInput = (EditText) findViewById(ResourceUtil.getId(getApplication(),"card_passwd"));
		submitButton = (Button) findViewById(ResourceUtil.getId(getApplication(),"submit_game_card"));
		submitButton.setOnClickListener(this);
		ydTypes = getResources().getStringArray(ResourceUtil.getArrayId(getApplication(),"bbk_phone_card_type_yd"));
		ltTypes = getResources().getStringArray(ResourceUtil.getArrayId(getApplication(),"bbk_phone_card_type_lt"));
		dxTypes = getResources().getStringArray(ResourceUtil.getArrayId(getApplication(),"bbk_phone_card_type_dx"));
		gameTypes = getResources().getStringArray(ResourceUtil.getArrayId(getApplication(),"bbk_game_card_type"));
		// The amount field is chosen by clicking, which opens a picker dialog, rather than typed.
		amountInput.setOnClickListener(this);
		cardTypeId = "100001"; // 默认是移动
		ydTab.setSelected(true);
		ltTab.setSelected(false);
		dxTab.setSelected(false);

		numberInput.addTextChangedListener(new CardNumberWatcher(this));
		PaymentUsageUtils.saveUsageData(this, "cardpay_show", "1");
	}

	public void onBackPressed() {
		// 点击系统中的返回点钮，充值取消
		PaymentUsageUtils.saveUsageData(this, "cardpay_cancel", "1");
		// Records the cancel, then returns result code 4 and finishes instead of the default back
		// behaviour.
		returnPayResult(4);
	}

	public void onClick(View view) {
		if (view == submitButton) {
			if (submitting) {
				return;
			}
			// A new Timer is created for each accepted click, and a CardSubmitResetTask is
			// scheduled on it one second later.
			Timer timer = new Timer();
			timer.schedule(new CardSubmitResetTask(this), 1000L);
			// Set before validation, so even input that fails the checks still blocks submit
			// clicks until the flag is cleared.
			submitting = true;
			// Spaces are stripped so a grouped number such as "1234 5678" is checked and sent as
			// "12345678".
			String num = numberInput.getText().toString().replace(" ", "")
					.trim();
			String pwd = passwdInput.getText().toString().trim();
			// Drops the yuan suffix the picker puts on the amount, so "50元" becomes "50".
			String amount = amountInput.getText().toString().trim()
					.replace("元", "");
			if (checkUserInput(amount, num, pwd)) {
				// Stores the amount in fen: "50" becomes "5000".
				orderInfo.setCard_amount((100 * Integer.parseInt(amount)) + "");
				orderInfo.setCard_num(num);
				orderInfo.setCard_pwd(pwd);
				orderInfo.setCard_type(cardTypeId);
				startCardPayment();
			}
		}

		// This is a separate if, not else-if, but a view matches only one branch.
		if (view == amountInput) {
			String[] types = null;
			int id = 0;
			switch (cardTypeIndex) {
			case 1:
				id = ResourceUtil.getArrayId(getApplication(),"bbk_phone_card_type_yd");
				types = ydTypes;
				break;
			case 2:
				id = ResourceUtil.getArrayId(getApplication(),"bbk_phone_card_type_lt");
				types = ltTypes;
				break;
			case 3:
				id = ResourceUtil.getArrayId(getApplication(),"bbk_phone_card_type_dx");
				types = dxTypes;
				break;
			case 4:
				id = ResourceUtil.getArrayId(getApplication(),"bbk_game_card_type");
				types = gameTypes;

			}
			// The dialog lists items from the resource array id, and the listener receives the
			// same strings as a Java array.
			new Builder(this).setItems(id, new CardAmountItemListener(this, types)).show();
		}
	}

	/**
	 * Clears the order's result code, returns the order under "orderInfo" with the given result
	 * code, and closes the screen.
	 */
	final void returnPayResult(int resultCode) {
		if(OrderInfo.logOnOff){
			Log.d(TAG, "returnPayResult result_code="+resultCode+",orderInfo="+orderInfo);
		}
		orderInfo.setResult_code(null);
		Intent intent = new Intent();
		intent.putExtra("orderInfo", orderInfo);
		setResult(resultCode, intent);
		finish();
	}

	private void startCardPayment() {
		Log.d(TAG,
			"start card payment,amount=" + orderInfo.getCard_amount()
					+ ",card type=" + orderInfo.getCard_type());
		PaymentGW paymentGW = new PaymentGW(this, getString(ResourceUtil.getStringId(getApplication(),"bbk_card")));
		// An exception thrown by the payment call only shows a long toast; the screen stays open.
		try {
			paymentGW.payment(this, handler, orderInfo);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(
					this,
					getString(ResourceUtil.getStringId(getApplication(),"bbk_msg_server_failed")), Toast.LENGTH_LONG)
					.show();
		}
		// Recorded after the payment attempt whether or not it threw.
		PaymentUsageUtils.saveUsageData(this, "cardpay_submit", "1");
	}

	/**
	 * Runs the checks in order and stops at the first one that fails, showing a single toast. For
	 * example, a 16-digit number with a filled password passes the empty checks and then fails the
	 * 17-length check.
	 */
	private boolean checkUserInput(String amount, String cardNum,
			String cardPwd) {
		boolean result = true;
		if (UtilTool.checkStringNull(amount)) {
			result = false;
			Toast.makeText(
					this,
					getString(ResourceUtil.getStringId(getApplication(),"bbk_card_amount_empty")),
					Toast.LENGTH_SHORT).show();
		} else if (UtilTool.checkStringNull(cardNum)) {
			result = false;
			Toast.makeText(this,
					getString(ResourceUtil.getStringId(getApplication(),"bbk_card_num_empty")),
					Toast.LENGTH_SHORT).show();
		} else if (UtilTool.checkStringNull(cardPwd)) {
			result = false;
			Toast.makeText(this,
					getString(ResourceUtil.getStringId(getApplication(),"bbk_card_pwd_empty")),
					Toast.LENGTH_SHORT).show();
		} else if (cardNum.length() != cardNumLength) {
			result = false;
			Toast.makeText(
					this,
					getString(ResourceUtil.getStringId(getApplication(),"bbk_card_num_le_len"),
							new String[] { cardNumLength+"" }),
					Toast.LENGTH_SHORT).show();
		} else if (cardPwd.trim().length() != cardPwdLength) {
			result = false;
			Toast.makeText(
					this,
					getString(ResourceUtil.getStringId(getApplication(),"bbk_card_pwd_le_len"),
							new String[] { cardPwdLength+"" }),
					Toast.LENGTH_SHORT).show();
		}
		// True only when every check passed; onClick writes the order fields only in that case.
		return result;
	}
}
