package com.evmerel.payment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the game card number within the 16 characters JCardActivity checks for.
 */
final class JCardTextWatcher implements TextWatcher {
	private static final int MAX_LENGTH = 16;

	/**
	 * The length is fixed for game cards, so nothing is read from the screen.
	 */
	JCardTextWatcher(JCardActivity activity) {
	}

	public final void afterTextChanged(Editable s) {
		if (s.length() > MAX_LENGTH) {
			s.delete(MAX_LENGTH, s.length());
		}
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
