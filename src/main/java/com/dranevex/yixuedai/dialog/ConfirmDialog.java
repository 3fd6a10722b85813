/*
 * Single-button modal dialog with an optional title and a message that may carry clickable links.
 * It works like AlertDialog: the constructor hides the icon and title and wires the button. The
 * button either calls the stored listener or, if none is set, dismisses the dialog.
 */
package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.yixuedai.R;

public class ConfirmDialog extends Dialog implements android.content.DialogInterface {

	private TextView titleView;
	private View titleContainer;
	private TextView messageView;
	private TextView positiveButton;
	private ImageView icon;

	DialogInterface.OnClickListener positiveListener;

	public ConfirmDialog(Context context) {
		super(context, R.style.alertDialog);
		setContentView(R.layout.dialog_confirm);
		setCanceledOnTouchOutside(false);
		// Only the button can close it; back and outside touches are ignored.
		setCancelable(false);
		messageView = findViewById(R.id.tv_dialog_message);
		icon = findViewById(R.id.img_dialog);
		// No method here makes the icon visible again.
		icon.setVisibility(View.GONE);
		titleView = findViewById(R.id.tv_dialog_title);
		titleContainer = findViewById(R.id.container_dialog_title);
		titleView.setVisibility(View.GONE);
		titleContainer.setVisibility(View.GONE);
		positiveButton = findViewById(R.id.bt_dialog_confirm);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					// The listener gets BUTTON_NEUTRAL and must dismiss the dialog itself.
					positiveListener.onClick(ConfirmDialog.this, AlertDialog.BUTTON_NEUTRAL);
				} else {
					dismiss();
				}
			}
		});
	}

	public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		this.positiveButton.setText(resId);
		this.positiveListener = listener;
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
		// Spanned text, such as text with URL spans, only reacts to taps once LinkMovementMethod
		// is set; plain strings keep the default.
		if (message instanceof Spannable) {
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public void setPositiveButton(CharSequence str, DialogInterface.OnClickListener listener) {
		this.positiveButton.setText(str);
		this.positiveListener = listener;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Null or empty text hides the title row.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
			titleContainer.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleContainer.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}
}
