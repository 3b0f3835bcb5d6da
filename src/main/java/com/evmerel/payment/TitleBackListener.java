/*
 * A click reads mRechargeResult at that moment, so returnPayResult receives whatever value the
 * activity last stored there.
 */
package com.evmerel.payment;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The title's back button hands back mRechargeResult, as the Back key does.
 */
final class TitleBackListener implements OnClickListener {
	private RechargeChoiceActivity activity;

	TitleBackListener(RechargeChoiceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.returnPayResult(RechargeChoiceActivity.mRechargeResult);
	}
}
