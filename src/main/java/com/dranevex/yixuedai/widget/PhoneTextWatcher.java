/*
 * On every edit, afterTextChanged rebuilds the whole text. It keeps allowed characters up to
 * maxChars, counts how many lay before the cursor, puts spaces back at the two gaps, and moves the
 * cursor after the same kept character. Subclasses change the allowed set through keep and the
 * layout through the package-private constructor.
 */
package com.dranevex.yixuedai.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone number grouped as "138 0013 8000": digits only, at most 11 of them, so at most 13
 * characters with the spaces. The cursor stays after the same digit.
 */
public class PhoneTextWatcher implements TextWatcher {

	private final EditText editText;
	private final int maxChars;
	// The two places, counted in kept characters, where a space goes.
	private final int firstGap;
	private final int secondGap;
	/**
	 * Set while this watcher replaces the text, because replace fires afterTextChanged again and
	 * that nested call must return at once.
	 */
	private boolean formatting;

	public PhoneTextWatcher(EditText editText) {
		this(editText, 11, 3, 7);
	}

	PhoneTextWatcher(EditText editText, int maxChars, int firstGap, int secondGap) {
		this.editText = editText;
		this.maxChars = maxChars;
		this.firstGap = firstGap;
		this.secondGap = secondGap;
	}

	/**
	 * The character as kept, or 0 when it is dropped.
	 */
	char keep(char c) {
		return c >= '0' && c <= '9' ? c : 0;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String text = s.toString();
		int cursor = Selection.getSelectionEnd(s);
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}

		StringBuilder digits = new StringBuilder();
		int digitsBeforeCursor = 0;
		// Characters past maxChars are dropped, so pasting 14 digits keeps the first 11.
		for (int i = 0; i < text.length() && digits.length() < maxChars; i++) {
			char c = keep(text.charAt(i));
			if (c != 0) {
				digits.append(c);
				if (i < cursor) {
					digitsBeforeCursor++;
				}
			}
		}

		StringBuilder formatted = new StringBuilder();
		int newCursor = 0;
		for (int i = 0; i < digits.length(); i++) {
			if (i == firstGap || i == secondGap) {
				formatted.append(' ');
			}
			formatted.append(digits.charAt(i));
			// Example: with "1380" and the cursor at the end, digitsBeforeCursor is 4; the space
			// before index 3 makes formatted "138 0", and newCursor becomes 5. With no kept
			// character before the cursor, newCursor stays 0.
			if (i + 1 == digitsBeforeCursor) {
				newCursor = formatted.length();
			}
		}

		// An equal text is not written back, but the selection below is still set.
		if (!formatted.toString().equals(text)) {
			formatting = true;
			s.replace(0, s.length(), formatted);
			formatting = false;
		}
		editText.setSelection(newCursor);
	}
}
