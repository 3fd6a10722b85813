package com.dranevex.yixuedai.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an ID card number grouped 6-8-4, as "110101 19900307 123X": digits and X only (a typed x
 * becomes X), at most 18 of them, so at most 20 characters with the spaces. The cursor stays after
 * the same character.
 */
public class IdentityTextWatcher implements TextWatcher {

	private static final int MAX_CHARS = 18;

	private final EditText editText;
	private boolean formatting;

	public IdentityTextWatcher(EditText editText) {
		this.editText = editText;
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

		StringBuilder chars = new StringBuilder();
		int charsBeforeCursor = 0;
		for (int i = 0; i < text.length() && chars.length() < MAX_CHARS; i++) {
			char c = text.charAt(i);
			if ((c >= '0' && c <= '9') || c == 'X' || c == 'x') {
				chars.append(Character.toUpperCase(c));
				if (i < cursor) {
					charsBeforeCursor++;
				}
			}
		}

		// Groups of 6 (region), 8 (birth date) and 4 characters.
		StringBuilder formatted = new StringBuilder();
		int newCursor = 0;
		for (int i = 0; i < chars.length(); i++) {
			if (i == 6 || i == 14) {
				formatted.append(' ');
			}
			formatted.append(chars.charAt(i));
			if (i + 1 == charsBeforeCursor) {
				newCursor = formatted.length();
			}
		}

		if (!formatted.toString().equals(text)) {
			formatting = true;
			s.replace(0, s.length(), formatted);
			formatting = false;
		}
		editText.setSelection(newCursor);
	}
}
