/*
 * Tidies the typed amount in onTextChanged, writing corrected text back to the activity's field
 * whenever the input breaks a money format.
 */
package com.evmerel.payment;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountTextWatcher implements TextWatcher {
	private RechargeChoiceActivity activity;

	AmountTextWatcher(RechargeChoiceActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps at most two digits after the point: "12.345" has three, so it is cut to "12.34".
		if ((s.toString().contains(".")) && (s.length() - 1 - s.toString().indexOf(".") > 2)) {
			s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
			this.activity.amountEdit.setText(s);
			this.activity.amountEdit.setSelection(s.length());
		}
		// A lone "." becomes "0." with the cursor placed after the point.
		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			this.activity.amountEdit.setText(s);
			this.activity.amountEdit.setSelection(2);
		}
		// A leading zero that is not followed by a point is reduced to a single zero: "05" becomes
		// "0".
		if ((s.toString().startsWith("0")) && (s.toString().trim().length() > 1) && (!s.toString().substring(1, 2).equals("."))) {
			this.activity.amountEdit.setText(s.subSequence(0, 1));
			this.activity.amountEdit.setSelection(1);
		}
	}
}
