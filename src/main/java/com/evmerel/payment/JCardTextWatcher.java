/*
 * Watcher on JCardActivity's card number field. After each edit it cuts the text back to
 * cardNumLength. The deletion fires afterTextChanged once more, and that call finds the length
 * already within bounds.
 */
package com.evmerel.payment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the game card number within the length JCardActivity checks for.
 */
final class JCardTextWatcher implements TextWatcher {
	private JCardActivity activity;

	JCardTextWatcher(JCardActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {
		if (s.length() > this.activity.cardNumLength) {
			s.delete(this.activity.cardNumLength, s.length());
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
