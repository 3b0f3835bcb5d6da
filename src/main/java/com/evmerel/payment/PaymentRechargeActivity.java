/*
 * Recharge screen, the counterpart of PaymentActivity for topping up. onCreate marks OrderInfo as
 * a recharge and fills a fresh order from stored account values. It fails with 4000 when the user
 * id is empty; otherwise it lists every channel of type 1 with its icon. A pick opens the
 * channel's screen through PaymentActivity.channelIntent for result, and Back reports 6001 through
 * failForPay.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.payment.VivoPaymentManager;
import com.evmerel.payment.util.Constants;
import com.evmerel.payment.util.ResourceUtil;
import com.evmerel.payment.util.UtilTool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recharge entry: builds the order from the stored account values and lists the channels. The
 * channel screens' pay_result comes back here and goes to the game through rechargeResult.
 */
public class PaymentRechargeActivity extends BaseActivity {
	OrderInfo orderInfo;
	String selectedPayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(ResourceUtil.getDrawableId(getApplication(), "preference_background_color"));
		// mIsRecharge is static, so it stays true only until the order screen is created again and
		// resets it.
		OrderInfo.mIsRecharge = true;
		orderInfo = new OrderInfo();
		orderInfo.setUserId(UtilTool.getShprefsUserId(this));
		orderInfo.setExtuserId(UtilTool.getShprefsExtUserId(this));
		orderInfo.setVisitor(UtilTool.getShprefsVisitor(this));
		orderInfo.setPackageN(getPackageName());
		orderInfo.setUseMode("00");
		// Recharge needs a logged-in account; its id is stored by the game's earlier calls.
		if (UtilTool.checkStringNull(orderInfo.getUserId())) {
			// Reports through rechargeResult with the same empty user id, before any view is set;
			// the return skips the layout code.
			failForPay("4000", Constants.getErrorMsg("4000"));
			return;
		}

		setContentView(ResourceUtil.getLayoutId(getApplication(), "bbk_activity_recharge"));
		showTitleMessage(ResourceUtil.getStringId(getApplication(), "bbk_recharge_title"));
		showTitleLeftButton(ResourceUtil.getStringId(getApplication(), "bbk_back"));
		onTitleLeftButtonPressed(new PaymentRechargeCancelListener(this));

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// No server list filters the channels here, so every channel of type 1 is offered, in the
		// stored order.
		for (String name : UtilTool.getPaymentChannalByType(this, 1)) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("ItemText", name);
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(ResourceUtil.getId(getApplication(), "recharge_list"));
		// The names and the icons come from the same type, so row i pairs name i with icon i.
		listView.setAdapter(new InfoAdapter(this, rows, UtilTool.getPaymentChannalIconsByType(this, 1)));
		listView.setOnItemClickListener(new PaymentRechargeItemClickListener(this));
		Button cancelButton = (Button) findViewById(ResourceUtil.getId(getApplication(), "recharge_cancel"));
		cancelButton.setOnClickListener(new PaymentRechargeCancelListener(this));
	}

	/**
	 * Card and game card have screens of their own; the other channels ask for the amount first.
	 */
	static void onPayPickItem(PaymentRechargeActivity activity) {
		// Unlike PaymentActivity.onPayPickItem, this neither saves the payment type nor sets a
		// remainder before the channel opens.
		activity.startActivityForResult(PaymentActivity.channelIntent(activity, activity.selectedPayType, activity.orderInfo), 0);
	}

	public void failForPay(String code, String msg) {
		Log.d("PaymentRechargeActivity", "failForPay pay_msg=" + msg + ",rescode=" + code);
		// Recharge results carry the user id where payment results carry transNo.
		VivoPaymentManager.getInstance(this).rechargeResult(orderInfo.getUserId(), false, code, msg);
		finish();
	}

	/**
	 * Only a pay_result bundle ends the recharge; a channel screen closed without one leaves the
	 * list open for another pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("PaymentRechargeActivity", "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		if (data != null && data.getBundleExtra("pay_result") != null) {
			OrderInfo result = data.getBundleExtra("pay_result").getParcelable("orderInfo");
			String code = result.getResult_code();
			// The user id comes from this screen's order, while PaymentActivity reads transNo from
			// the returned order. Only 9000 counts as success.
			VivoPaymentManager.getInstance(this).rechargeResult(orderInfo.getUserId(), "9000".equals(code), code, Constants.getErrorMsg(code));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always ends the recharge as a 6001 failure; returning true keeps the default
			// handling from also finishing the screen.
			failForPay("6001", Constants.getErrorMsg("6001"));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	static class InfoAdapter extends BaseAdapter {
		private PaymentRechargeActivity activity;
		private ArrayList<HashMap<String, String>> rows;
		/**
		 * Icon resources in the same order as the rows.
		 */
		private TypedArray icons;

		InfoAdapter(PaymentRechargeActivity activity, ArrayList<HashMap<String, String>> rows, TypedArray icons) {
			this.activity = activity;
			this.rows = rows;
			this.icons = icons;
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
		 * Icons follow the order of the channel names, so the row position picks both.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InfoAdapterViewHolder holder;
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId(activity.getApplication(), "bbk_payment_item"), parent, false);
				holder = new InfoAdapterViewHolder(this);
				holder.container = (RelativeLayout) convertView;
				holder.icon = (ImageView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "payment_item_icon"));
				holder.label = (TextView) convertView.findViewById(ResourceUtil.getId(activity.getApplication(), "payment_item_text"));
				convertView.setTag(holder);
			} else {
				holder = (InfoAdapterViewHolder) convertView.getTag();
			}
			// The position indexes the icons directly; an entry without a resource gives id 0.
			holder.icon.setImageResource(icons.getResourceId(position, 0));
			holder.label.setText(rows.get(position).get("ItemText"));
			return convertView;
		}
	}
}
