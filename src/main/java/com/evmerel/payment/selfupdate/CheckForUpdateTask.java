/*
 * Runs the update check and the minimum-amount fetch one after the other on a background thread,
 * each guarded on its own so a failure of the first doesn't skip the second. Only the update info
 * comes back to the main thread. If it demands an update and the activity is still alive, the
 * controller fails the payment.
 */
package com.evmerel.payment.selfupdate;

import android.os.AsyncTask;
import android.util.Log;

import com.evmerel.payment.PaymentActivity;
import com.evmerel.payment.PaymentActivityController;
import com.evmerel.payment.model.AppUpdateInfo;

import org.apache.http.NameValuePair;

/**
 * Checks for a required update and fetches the channels' minimum amounts. A required update fails
 * the payment through the controller.
 */
public class CheckForUpdateTask extends AsyncTask<NameValuePair, Void, AppUpdateInfo> {
	private PaymentActivity activity;
	private PaymentActivityController controller;

	public CheckForUpdateTask(PaymentActivity activity, PaymentActivityController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	@Override
	protected AppUpdateInfo doInBackground(NameValuePair... params) {
		// Stays null when detectForUpdate throws, which onPostExecute treats as no required
		// update.
		AppUpdateInfo info = null;
		try {
			info = controller.detectForUpdate();
		} catch (Exception e) {
			Log.e("CheckForUpdateTask", "detect for update failed,error=" + e.getMessage());
		}
		try {
			controller.detectForMinPayAmount();
		} catch (Exception e) {
			Log.e("CheckForUpdateTask", "detect for min pay amount failed,error=" + e.getMessage());
		}
		return info;
	}

	@Override
	protected void onPostExecute(AppUpdateInfo info) {
		// isFinishing keeps failByUPdate from running for an activity that is already closing.
		if (info != null && info.isUpdateRequired() && !activity.isFinishing()) {
			controller.failByUPdate();
		}
	}
}
