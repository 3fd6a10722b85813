/*
 * Two-button modal dialog with an optional title, built on a custom layout. The constructor hides
 * the title and wires both buttons, and the setters change the button text and store listeners
 * that the click handlers read at click time. A button with no listener just dismisses the dialog.
 * A button with a listener passes the dialog and its button constant to that listener and leaves
 * dismissing to it.
 */
package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranevex.yixuedai.R;

public class AlertDialog extends Dialog implements android.content.DialogInterface {

	private TextView titleView;
	private View titleContainer;
	private TextView messageView;
	private TextView negativeButton;
	private TextView positiveButton;

	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;

	public AlertDialog(Context context) {
		super(context, R.style.alertDialog);
		setContentView(R.layout.dialog_alert);
		// The back key and outside touches cannot close it; only the buttons can.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		titleView = findViewById(R.id.tv_dialog_title);
		titleContainer = findViewById(R.id.container_dialog_title);
		// The title stays hidden until a setTitle call shows it.
		titleView.setVisibility(View.GONE);
		titleContainer.setVisibility(View.GONE);
		messageView = findViewById(R.id.tv_dialog_message);
		negativeButton = findViewById(R.id.bt_negative);
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a listener set, the dialog stays open unless the listener dismisses it.
				if (negativeListener != null) {
					negativeListener.onClick(AlertDialog.this, AlertDialog.BUTTON_NEGATIVE);
				} else {
					dismiss();
				}
			}
		});
		positiveButton = findViewById(R.id.bt_positive);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(AlertDialog.this, AlertDialog.BUTTON_POSITIVE);
				} else {
					dismiss();
				}
			}
		});
	}

	@Override
	public void setTitle(int resid) {
		// Unlike the CharSequence overload, this always shows the title, with no check for empty
		// text.
		titleView.setText(resid);
		titleContainer.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Null or empty text hides the title row again.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
			titleContainer.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			titleContainer.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMessage(CharSequence message){
		messageView.setText(message);
	}

	/**
	 * Passing a null listener restores the default of dismissing on click.
	 */
	public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		this.negativeButton.setText(resId);
		this.negativeListener = listener;
	}

	public void setNegativeButton(CharSequence str, DialogInterface.OnClickListener listener) {
		this.negativeButton.setText(str);
		this.negativeListener = listener;
	}

	public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		this.positiveButton.setText(resId);
		this.positiveListener = listener;
	}

	public void setPositiveButton(CharSequence str, DialogInterface.OnClickListener listener) {
		this.positiveButton.setText(str);
		this.positiveListener = listener;
	}
}
