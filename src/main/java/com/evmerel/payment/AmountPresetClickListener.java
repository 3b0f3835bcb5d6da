/*
 * Fills the recharge amount field from a tapped preset button: the view's id is compared with ids
 * looked up by resource name, and the matching preset's figure replaces the field's text.
 */
package com.evmerel.payment;

import android.view.View;
import android.view.View.OnClickListener;

import com.evmerel.payment.util.ResourceUtil;

final class AmountPresetClickListener implements OnClickListener {
	private RechargeChoiceActivity activity;

	AmountPresetClickListener(RechargeChoiceActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (view.getId() == ResourceUtil.getId(this.activity.getApplication(), "widget10"))
			this.activity.amountEdit.setText("10");
		else if (view.getId() == ResourceUtil.getId(this.activity.getApplication(), "widget50"))
			this.activity.amountEdit.setText("50");
		else if (view.getId() == ResourceUtil.getId(this.activity.getApplication(), "widget100"))
			this.activity.amountEdit.setText("100");
		else if (view.getId() == ResourceUtil.getId(this.activity.getApplication(), "widget500"))
			this.activity.amountEdit.setText("500");
		else if (view.getId() == ResourceUtil.getId(this.activity.getApplication(), "widget1000"))
			this.activity.amountEdit.setText("1000");
		else if (view.getId() == ResourceUtil.getId(this.activity.getApplication(), "widget2000"))
			this.activity.amountEdit.setText("2000");
		// Moves the cursor to the end of the text. This runs even when no preset id matched, so a
		// tap on any other view only moves the cursor.
		this.activity.amountEdit.setSelection(this.activity.amountEdit.getText().length());
	}
}
