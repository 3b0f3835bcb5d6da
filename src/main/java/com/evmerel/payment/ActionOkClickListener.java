/*
 * OK handler for the promotion dialog. It starts PaymentDetailsActivity with the activity's
 * activityId, title and appId, then closes the dialog and finishes PaymentActionActivity. The
 * checkbox state is only written to the log and changes nothing that follows, and the details page
 * is started before finish is called.
 */
package com.evmerel.payment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

/**
 * Opens the promotion's details page and closes the dialog with its activity.
 */
final class ActionOkClickListener implements View.OnClickListener {
	private PaymentActionActivity activity;
	private CheckBox checkBox;

	ActionOkClickListener(PaymentActionActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View view) {
		Log.d("PaymentActionActivity", "details ok, accepted=" + checkBox.isChecked());
		Intent intent = new Intent(activity, PaymentDetailsActivity.class);
		intent.putExtra("activityId", activity.activityId);
		intent.putExtra("title", activity.title);
		intent.putExtra("appId", activity.appId);
		activity.startActivity(intent);
		activity.closeActionDetailsDialog();
		activity.finish();
	}
}
