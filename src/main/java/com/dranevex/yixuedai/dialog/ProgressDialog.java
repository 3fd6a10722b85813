/*
 * Builds a plain Dialog that holds a horizontal row of an indeterminate ProgressBar and a
 * TextView, padded by 16 dp on every side.
 */
package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinning progress bar with a message beside it ("加载中..." until setMessage), built in code. An
 * outside touch does not close it; the back key does.
 */
public class ProgressDialog extends Dialog {

	private TextView messageView;

	public ProgressDialog(Context context) {
		super(context);
		// requestWindowFeature must come before setContentView, so it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		// 16 dp in pixels: on a screen of density 2.0 the padding is 32; the cast drops any
		// fraction, so 1.5 gives 24.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		// Left padding only, to set the message apart from the spinner.
		messageView.setPadding(padding, 0, 0, 0);
		messageView.setText("加载中...");
		layout.addView(messageView);
		setContentView(layout);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}
}
