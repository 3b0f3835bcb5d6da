/*
 * Displays the title, date, object and description strings from the intent extras in a dialog
 * shown over this activity's own layout. showActionDetailsDialog inflates the dialog view and
 * fills it. It then wires a read-and-accept checkbox, an OK text view and a cancel button to
 * listener classes that receive this activity, and also passes the checkbox to the OK listener.
 * The single dialog field is dismissed and cleared before a new dialog is built, and
 * closeActionDetailsDialog does the same when called from outside.
 */
package com.evmerel.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evmerel.payment.model.OrderInfo;
import com.evmerel.payment.provider.PaymentUsageUtils;
import com.evmerel.payment.util.ResourceUtil;

public class PaymentActionActivity extends Activity implements DialogInterface.OnKeyListener, OnClickListener {

	// 活动相关
	private TextView titleView;
	private TextView dateView;
	private TextView objectView;
	private TextView descView;

	/**
	 * All six strings stay null when the intent carries no extras.
	 */
	String title;
	String appId;
	String activityId;

	private String date;
	private String object;
	private String desc;
	AlertDialog dialog;

	public PaymentActionActivity() {
		new PaymentActionHelper(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutId(this.getApplication(), "bbk_popwin"));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.activityId = extras.getString("activityId");
			this.title = extras.getString("title");
			this.appId = extras.getString("appId");
			this.date = extras.getString("date");
			this.object = extras.getString("object");
			this.desc = extras.getString("desc");
		}
		if (OrderInfo.logOnOff) {
			Log.d("PaymentActionActivity",
					"***********************mAppId=" + this.appId + ",mActivityId=" + this.activityId + ",mTitle=" + this.title);
			Log.d("PaymentActionActivity", "***********************date=" + this.date + ",object=" + this.object + ",desc=" + this.desc);
		}
		// Dismisses a dialog still showing from an earlier onCreate on this instance.
		// showActionDetailsDialog repeats this check and also clears a dialog that is not showing.
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		showActionDetailsDialog();
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	public void onClick(View v) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void closeActionDetailsDialog() {
		// Only a showing dialog is dismissed and cleared here, so a hidden one stays referenced.
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	public void showActionDetailsDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}

		// The view is inflated with no parent, so it belongs only to the dialog built below.
		View view = ViewGroup.inflate(this, ResourceUtil.getLayoutId(getApplication(), "bbk_action_details_dialog"), null);

		titleView = ((TextView) view.findViewById(ResourceUtil.getId(getApplication(), "action_title_id")));
		dateView = ((TextView) view.findViewById(ResourceUtil.getId(getApplication(), "action_context_date_id")));
		objectView = ((TextView) view.findViewById(ResourceUtil.getId(getApplication(), "action_context_object_id")));
		descView = ((TextView) view.findViewById(ResourceUtil.getId(getApplication(), "action_context_desc_id")));

		titleView.setText(title);
		dateView.setText(date);
		objectView.setText(object);
		descView.setText(desc);

		CheckBox checkBox = (CheckBox) view.findViewById(ResourceUtil.getId(getApplication(), "action_read_and_accept_id"));
		Button cancelButton = (Button) view.findViewById(ResourceUtil.getId(getApplication(), "action_cancel_id"));
		TextView okButton = ((TextView) view.findViewById(ResourceUtil.getId(getApplication(), "action_details_ok_id")));

		// Logs the checkbox's starting state and records a usage event each time the dialog is
		// built, before any listener is attached.
		Log.d("PaymentActionActivity", "mReadProtocol_checkbox===================" + checkBox.isChecked());
		PaymentUsageUtils.saveUsageData(this, "popups_show", "1");

		checkBox.setOnCheckedChangeListener(new ReadProtocolCheckListener(this, checkBox));

		okButton.setOnClickListener(new ActionOkClickListener(this, checkBox));

		cancelButton.setOnClickListener(new ActionCancelClickListener(this));

		// The key listener is set on the dialog itself, because while the dialog shows it receives
		// key events instead of this activity's onKeyDown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setOnKeyListener(new ActionKeyListener(this));
		// The new dialog replaces the field so that later dismiss calls reach it.
		dialog = builder.create();
		dialog.show();
	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}
}
