package com.dranevex.yixuedai.dialog;

import android.view.View;

/**
 * Cancel handler: closes the dialog without calling the listener.
 */
class DictionaryDialog$2 implements View.OnClickListener {
	DictionaryDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
