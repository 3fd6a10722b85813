/*
 * Reuses PhoneTextWatcher's grouping with other limits and one extra kept character.
 */
package com.dranevex.yixuedai.widget;

import android.widget.EditText;

/**
 * Keeps an ID card number grouped 6-8-4, as "110101 19900307 123X": digits and X only (a typed x
 * becomes X), at most 18 of them, so at most 20 characters with the spaces. The cursor stays after
 * the same character.
 */
public class IdentityTextWatcher extends PhoneTextWatcher {

	public IdentityTextWatcher(EditText editText) {
		// Spaces go before kept characters 6 and 14, giving groups of 6, 8 and 4.
		super(editText, 18, 6, 14);
	}

	@Override
	char keep(char c) {
		return c == 'x' || c == 'X' ? 'X' : super.keep(c);
	}
}
