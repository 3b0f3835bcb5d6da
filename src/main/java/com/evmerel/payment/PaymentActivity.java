/*
 * Order screen of the payment flow. onCreate builds a fresh OrderInfo and fails with 4000 if the
 * controller rejects it. Otherwise it lays out the product lines and starts InitPaymentTask with
 * the signed request parameters. The user then pays with V-coin through PaymentGW, or picks a
 * channel whose screen opens for result with the amount still owed. Exits report to the game
 * through VivoPaymentManager.payResult and then finish: failForPay covers rejection and Back, and
 * onActivityResult covers a channel's pay_result.
 */
package com.evmerel.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmerel.payment.model.DeviceInfo;
import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.PaymentGW;
import com.evmerel.payment.payment.VivoPaymentManager;
import com.evmerel.payment.util.Constants;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The order screen, started by VivoPaymentManager.payment with the payment_params bundle. It pays
 * with V-coin when the balance and coupon cover the price, otherwise through a channel list. The
 * channel screens' pay_result comes back here and goes to the game through payResult.
 */
public class PaymentActivity extends BaseActivity implements OnClickListener {
	/**
	 * Built in onCreate, then updated by the coupon result and by onPayPickItem before a channel
	 * screen receives it.
	 */
	OrderInfo orderInfo;
	boolean isSubmitting = false;
	String paymentTypeName;
	/**
	 * The display name picked from the channel list; onPayPickItem saves it, and channelIntent
	 * compares it with the card names.
	 */
	String selectedPayType;
	ProgressDialog rogressDialog;
	View loadingView;
	View contentView;
	View sufficientBalanceView;
	View insufficientBalanceView;
	TextView balanceText;
	TextView ticketText;
	String balance;
	String ticketAmount;
	/**
	 * Channel codes held as decimal strings; setPayChannels parses each one with Integer.parseInt.
	 */
	String[] payChannels;
	private ListView payListView;
	private PaymentActivityController controller;

	/**
	 * Channel messages come as "text#code"; both kinds only show the text.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Only array[0] is read, so a message without "#" still shows its whole text; other
			// what values are ignored. Unlike CardResultHandler.handle, this handler neither
			// finishes the screen nor reports to the game.
			String[] array = ((String) msg.obj).split("#");
			if (msg.what == 1 || msg.what == 2) {
				Toast.makeText(PaymentActivity.this, array[0], Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getApplication(), "preference_background_color"));
		// mIsRecharge is static, so whichever of this screen and PaymentRechargeActivity was
		// created last decides its value; here it is set before the new OrderInfo is built.
		OrderInfo.mIsRecharge = false;
		orderInfo = new OrderInfo();
		controller = new PaymentActivityController(this);
		// On rejection failForPay reports and finishes before setContentView, and the return keeps
		// the code below from looking up views that do not exist.
		if (!controller.detectPayConditions(orderInfo)) {
			failForPay("4000", Constants.getErrorMsg("4000"));
			return;
		}

		setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_activity_payment"));
		showTitleMessage(ResourceUtil.getStringId(getApplication(), "bbk_paytype_title"));
		showTitleLeftButton(ResourceUtil.getStringId(getApplication(), "bbk_back"));
		// This activity is its own title listener, so onClick handles the title back button.
		onTitleLeftButtonPressed(this);

		loadingView = findViewById(ResourceUtil.getId(getApplication(), "loading_view"));
		contentView = findViewById(ResourceUtil.getId(getApplication(), "content_view"));
		sufficientBalanceView = findViewById(ResourceUtil.getId(getApplication(), "sufficient_balance_view"));
		insufficientBalanceView = findViewById(ResourceUtil.getId(getApplication(), "insufficient_balance_view"));
		balanceText = (TextView) findViewById(ResourceUtil.getId(getApplication(), "balance_text"));
		ticketText = (TextView) findViewById(ResourceUtil.getId(getApplication(), "ticket_text"));
		((TextView) findViewById(ResourceUtil.getId(getApplication(), "product_name"))).setText(
				getString(ResourceUtil.getStringId(getApplication(), "bbk_order_product_name"), orderInfo.getProductName()));
		((TextView) findViewById(ResourceUtil.getId(getApplication(), "product_desc"))).setText(
				getString(ResourceUtil.getStringId(getApplication(), "bbk_order_product_desc"), orderInfo.getProductDes()));
		((TextView) findViewById(ResourceUtil.getId(getApplication(), "product_price"))).setText(
				getString(ResourceUtil.getStringId(getApplication(), "bbk_order_price"), UtilTool.fenToYuan(orderInfo.getPrice())));
		findViewById(ResourceUtil.getId(getApplication(), "ticket_layout")).setOnClickListener(new CouponClickListener(this));
		findViewById(ResourceUtil.getId(getApplication(), "vcoin_pay_button")).setOnClickListener(new PayButtonClickListener(this));
		payListView = (ListView) findViewById(ResourceUtil.getId(getApplication(), "pay_channel_list"));
		payListView.setOnItemClickListener(new PaymentActivityItemClickListener(this));

		DeviceInfo deviceInfo = new DeviceInfo(this);
		// The request carries the order's fields plus the device id and model. orderAmount is the
		// price as a plain long string; for example, 600 becomes "600".
		NameValuePair[] params = new NameValuePair[] { new BasicNameValuePair("version", "1.0.0"),
				new BasicNameValuePair("signMethod", "MD5"), new BasicNameValuePair("signature", orderInfo.getSignature()),
				new BasicNameValuePair("appId", orderInfo.getAppId()), new BasicNameValuePair("packageName", orderInfo.getPackageN()),
				new BasicNameValuePair("uid", orderInfo.getUserId()), new BasicNameValuePair("orderNumber", orderInfo.getTransNo()),
				new BasicNameValuePair("orderAmount", orderInfo.getPrice() + ""), new BasicNameValuePair("imei", deviceInfo.getDeviceId()),
				new BasicNameValuePair("model", deviceInfo.getDeviceModel()) };
		// The cast passes the array as the varargs parameters themselves, not as a single element.
		new InitPaymentTask(this).execute((Object[]) params);
		controller.detectSelfUpdate();
		// Built only for the work its constructor does; the instance is not kept.
		new PaymentActionDetailsInit(this, orderInfo.getAppId());
		controller.uploadEventMsg(this);
	}

	/**
	 * Lists the channels the server offers, in the controller's order with the last used one first.
	 */
	void setPayChannels() {
		List<String> offered = new ArrayList<String>();
		// Each code is turned into its display name so it can be matched against the controller's
		// names; a code that is not numeric throws here.
		for (String code : payChannels) {
			offered.add(UtilTool.getPayTypeByPayId(this, Integer.parseInt(code)));
		}
		String lastPaymentType = controller.loadPaymentType();
		// updateSelectItem has to run before getPayType is read below, so the saved channel takes
		// its place at the top of the controller's order.
		if (lastPaymentType != null) {
			controller.updateSelectItem(lastPaymentType, 1);
		}
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Walks the full list of type 1 and keeps only the names the server offered. The rows
		// follow the controller's order, not the server's, and an offered name missing from that
		// list is dropped.
		for (int i = 0; i < UtilTool.getPaymentChannalByType(this, 1).length; i++) {
			String name = controller.getPayType(i);
			if (offered.contains(name)) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("ItemText", name);
				rows.add(row);
			}
		}
		payListView.setAdapter(new InfoAdapter(this, rows));
	}

	/**
	 * Card and game card have screens of their own; the other channels ask for the amount first.
	 * The amount still owed is price less coupon and balance.
	 */
	static void onPayPickItem(PaymentActivity activity) {
		// Saved before the channel opens, so the next setPayChannels puts this channel first.
		activity.controller.savePaymentType(activity.selectedPayType);
		OrderInfo orderInfo = activity.orderInfo;
		// Example: price 600, coupon 100 and balance 200 give 300 still owed, in the same unit as
		// the price.
		long remainder = orderInfo.getPrice() - orderInfo.getTicketAmount() - orderInfo.getBlance();
		orderInfo.setRemainderBlance(remainder);
		orderInfo.setRemainderBlanceY(remainder);
		// Opened for result so that the channel's pay_result comes back to onActivityResult.
		activity.startActivityForResult(channelIntent(activity, activity.selectedPayType, orderInfo), 0);
	}

	/**
	 * The channel's screen with the order (recharge picks channels the same way).
	 */
	static Intent channelIntent(Activity activity, String payType, OrderInfo orderInfo) {
		Intent intent;
		// Compared case-insensitively with the localized names bbk_card and bbk_game_card, so
		// payType must be a display name, not a channel code.
		if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_card")).equalsIgnoreCase(payType)) {
			intent = new Intent(activity, CardActivity.class);
		} else if (activity.getString(ResourceUtil.getStringId(activity.getApplication(), "bbk_game_card")).equalsIgnoreCase(payType)) {
			intent = new Intent(activity, JCardActivity.class);
		} else {
			intent = new Intent(activity, RechargeChoiceActivity.class);
			// Only RechargeChoiceActivity is told the channel name; each card screen serves a
			// single channel.
			intent.putExtra("payment_type", payType);
		}
		intent.putExtra("orderInfo", orderInfo);
		return intent;
	}

	/**
	 * V-coin pay; PaymentGW picks VcoinPay from paymentTypeName.
	 */
	static void startVcoinPay(PaymentActivity activity) {
		new PaymentGW(activity, activity.paymentTypeName).payment(activity, activity.handler, activity.orderInfo);
	}

	public void failForPay(String code, String msg) {
		Log.d("PaymentActivity", "failForPay pay_msg=" + msg + ",rescode=" + code);
		// In the 4000 case this runs before any view exists, so it may only use orderInfo.
		VivoPaymentManager.getInstance(this).payResult(orderInfo.getTransNo(), false, code, msg);
		finish();
	}

	/**
	 * The coupon screen hands back the chosen coupon ("" and 0 for none). Otherwise only a
	 * pay_result bundle ends the payment; a screen closed without one leaves the order open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("PaymentActivity", "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		if (data == null) {
			return;
		}
		// The coupon screen must be started with TicketActivity.mBackResult as its request code,
		// or its result is read as a channel result.
		if (requestCode == TicketActivity.mBackResult) {
			String ticketCode = data.getStringExtra("ticketCode");
			long amount = data.getLongExtra("ticketAmount", 0L);
			orderInfo.setTicketCode(ticketCode);
			orderInfo.setTicketAmount(amount);
			// Records that a coupon was chosen on this screen.
			orderInfo.setTicketHasChanged("1");
			// As InitPaymentTask's isEnough: V-coin when the balance and the coupon cover the price.
			boolean enough = orderInfo.getBlance() + amount >= orderInfo.getPrice();
			// Example: balance 200, coupon 400 and price 600 give 600 >= 600, so the V-coin view
			// shows and the channel view hides.
			sufficientBalanceView.setVisibility(enough ? View.VISIBLE : View.GONE);
			insufficientBalanceView.setVisibility(enough ? View.GONE : View.VISIBLE);
			// When checkStringNull accepts ticketCode, the no-coupon text shows in the tip color;
			// otherwise the amount with the V-coin unit shows in the coupon color.
			if (UtilTool.checkStringNull(ticketCode)) {
				ticketText.setText(ResourceUtil.getStringId(getApplication(), "bbk_ticket_no_use"));
				ticketText.setTextColor(getResources().getColor(ResourceUtil.getColorId(getApplication(), "card_text_tip")));
			} else {
				ticketText.setText(UtilTool.fenToYuan(amount) + getString(ResourceUtil.getStringId(getApplication(), "bbk_vcoin_title")));
				ticketText.setTextColor(getResources().getColor(ResourceUtil.getColorId(getApplication(), "bbk_ticket_color")));
			}
		} else if (data.getBundleExtra("pay_result") != null) {
			// The returned OrderInfo, not this screen's, supplies transNo and the result code.
			// Only 9000 counts as success, and any other code is reported as a failure with its
			// message.
			OrderInfo result = data.getBundleExtra("pay_result").getParcelable("orderInfo");
			String code = result.getResult_code();
			VivoPaymentManager.getInstance(this).payResult(result.getTransNo(), "9000".equals(code), code, Constants.getErrorMsg(code));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always ends the order as a 6001 failure. Returning true keeps the default Back
			// handling from running too, because failForPay has already finished the screen.
			failForPay("6001", Constants.getErrorMsg("6001"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Title back.
	 */
	public void onClick(View v) {
		failForPay("6001", Constants.getErrorMsg("6001"));
	}

	/**
	 * Adapter over the rows setPayChannels builds; each row's ItemText is a channel name.
	 */
	static class InfoAdapter extends BaseAdapter {
		private PaymentActivity activity;
		private ArrayList<HashMap<String, String>> rows;

		InfoAdapter(PaymentActivity activity, ArrayList<HashMap<String, String>> rows) {
			this.activity = activity;
			this.rows = rows;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Icons are looked up by channel name, since the rows are reordered and filtered.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoViewHolder holder;
			// A new row view stores its holder as the tag and a reused one reads it back, so the
			// child views are looked up only once per row view.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity.getApplication(), "bbk_payment_item"), parent, false);
				holder = new InfoViewHolder(this);
				holder.layout = (RelativeLayout) convertView;
				holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "payment_item_icon"));
				holder.text = (TextView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "payment_item_text"));
				convertView.setTag(holder);
			} else {
				holder = (InfoViewHolder) convertView.getTag();
			}
			String name = rows.get(position).get("ItemText");
			holder.icon.setImageResource(activity.controller.getPayIconId(name, 0));
			holder.text.setText(name);
			return convertView;
		}
	}
}
