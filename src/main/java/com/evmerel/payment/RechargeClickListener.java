/*
 * Checks the recharge amount when the button is tapped and calls doPayment on the activity if the
 * amount passes. The activity's timerStarted flag blocks repeat taps until RechargeResetTask
 * clears it 1000 ms later.
 */
package com.evmerel.payment;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.evmerel.payment.util.ResourceUtil;

import java.util.Timer;

final class RechargeClickListener implements OnClickListener {
	RechargeChoiceActivity activity;

	RechargeClickListener(RechargeChoiceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (this.activity.timerStarted) {
			return;
		}
		new Timer().schedule(new RechargeResetTask(this), 1000L);
		this.activity.timerStarted = true;
		boolean amountValid = false;
		// The minimum depends on whether paymentType equals the bbk_uppay string, ignoring case:
		// that type needs at least 1 and any other type needs more than 0. An empty field shows
		// the message that matches the type.
		if (TextUtils.isEmpty(this.activity.amountEdit.getText().toString().trim())) {
			if (this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_uppay")).equalsIgnoreCase(this.activity.paymentType)) {
				Toast.makeText(this.activity, "充值金额不能小于1元", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this.activity, "充值金额必须大于0元", Toast.LENGTH_SHORT).show();
			}
		} else if ((this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_uppay")).equalsIgnoreCase(this.activity.paymentType)) && (Double.parseDouble(this.activity.amountEdit.getText().toString()) < 1.0D)) {
			Toast.makeText(this.activity, "充值金额不能小于1元", Toast.LENGTH_SHORT).show();
		} else if ((Double.parseDouble(this.activity.amountEdit.getText().toString()) <= 0.0D) && (!(this.activity.getString(ResourceUtil.getStringId(this.activity.getApplication(), "bbk_uppay")).equalsIgnoreCase(this.activity.paymentType)))) {
			Toast.makeText(this.activity, "充值金额必须大于0元", Toast.LENGTH_SHORT).show();
		} else {
			amountValid = true;
		}
		if (amountValid)
			this.activity.doPayment();
	}
}
