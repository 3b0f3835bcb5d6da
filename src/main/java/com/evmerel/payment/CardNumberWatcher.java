/*
 * Watcher on CardActivity's card number field. After each edit it trims the text to cardNumLength,
 * which CardTabClickListener sets per carrier to 17, 15 or 19. The delete fires afterTextChanged
 * once more, and that call finds the length already in range.
 */
package com.evmerel.payment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the card number within the selected carrier's length.
 */
final class CardNumberWatcher implements TextWatcher {
	private CardActivity activity;

	CardNumberWatcher(CardActivity activity) {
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
