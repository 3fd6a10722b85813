package com.dranevex.yixuedai.dialog;

import android.view.View;

/**
 * Confirm handler: passes the current item of every wheel to onDataSet, then closes the dialog.
 */
class DictionaryDialog$1 implements View.OnClickListener {
	DictionaryDialog dialog;

	@Override
	public void onClick(View v) {
		int[] selectedValues = new int[dialog.wheelCount];
		for (int i = 0; i < dialog.wheelCount; i++) {
			selectedValues[i] = dialog.wheels[i].getCurrentItem();
		}
		dialog.listener.onDataSet(selectedValues);
		dialog.dismiss();
	}
}
