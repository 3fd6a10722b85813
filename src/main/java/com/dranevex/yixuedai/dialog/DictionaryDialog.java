/*
 * Generic picker with up to three wheels whose items are supplied by the caller. Every wheel
 * reports its changes to the dialog itself, which tells the listener which visible wheel moved and
 * what the wheels before it hold, so the caller can refill the following wheels with
 * setWheelItems. Confirm hands the listener the selection of every visible wheel and dismisses;
 * cancel only dismisses.
 */
package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.dranevex.yixuedai.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class DictionaryDialog extends Dialog implements DialogInterface, OnWheelChangedListener {

	/**
	 * Called without a null check, so it must be non-null.
	 */
	OnDataSetListener listener;

	WheelView[] wheels;
	int wheelCount;

	/**
	 * For a change on wheel 2, the listener gets index 2 and the current items of wheels 0 and 1;
	 * a change on wheel 0 gives an empty array. Changes on hidden wheels, with an index of
	 * wheelCount or more, are not reported.
	 */
	@Override
	public void onChanged(WheelView wheelView, int oldValue, int newValue) {
		for (int i = 0; i < wheelCount; i++) {
			if (wheelView == wheels[i]) {
				int[] selectedValues = new int[i];
				for (int j = 0; j < i; j++) {
					selectedValues[j] = wheels[j].getCurrentItem();
				}
				listener.onWheelChanged(i, selectedValues);
			}
		}
	}

	/**
	 * Shows the first wheelCount of the layout's three wheels; the caller fills them with
	 * setWheelItems.
	 */
	public DictionaryDialog(Context context, int wheelCount, OnDataSetListener listener) {
		super(context);
		this.wheelCount = wheelCount;
		this.listener = listener;
		// Must come before setContentView, because window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_dictionary);

		wheels = new WheelView[]{findViewById(R.id.dictionary_wheel_first),
				findViewById(R.id.dictionary_wheel_second),
				findViewById(R.id.dictionary_wheel_third)};
		for (int i = 0; i < wheels.length; i++) {
			wheels[i].setVisibleItems(5);
			wheels[i].addChangingListener(this);
			// Hidden wheels keep their listener, but onChanged ignores them. wheelCount must not
			// exceed three, since confirm reads wheels 0 to wheelCount - 1.
			if (i >= wheelCount) {
				wheels[i].setVisibility(View.GONE);
			}
		}

		ConfirmClickListener confirmListener = new ConfirmClickListener();
		// The listener classes are static, so they reach the dialog through this field rather than
		// through an outer reference.
		confirmListener.dialog = this;
		findViewById(R.id.dictionary_confirm).setOnClickListener(confirmListener);
		CancelClickListener cancelListener = new CancelClickListener();
		cancelListener.dialog = this;
		findViewById(R.id.dictionary_cancel).setOnClickListener(cancelListener);
	}

	/**
	 * Replaces the items of wheel index and selects the first one.
	 */
	public void setWheelItems(int index, String[] items) {
		wheels[index].setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items));
		wheels[index].setCurrentItem(0);
	}

	public int getCurrentItem(int index) {
		return wheels[index].getCurrentItem();
	}

	public interface OnDataSetListener {
		public void onWheelChanged(int wheelIndex, int[] selectedValues);

		public void onDataSet(int[] selectedValues);
	}

	static class ConfirmClickListener implements View.OnClickListener {
		DictionaryDialog dialog;

		@Override
		public void onClick(View v) {
			// Only the visible wheels are read, so the array length equals wheelCount.
			int[] selectedValues = new int[dialog.wheelCount];
			for (int i = 0; i < dialog.wheelCount; i++) {
				selectedValues[i] = dialog.wheels[i].getCurrentItem();
			}
			dialog.listener.onDataSet(selectedValues);
			dialog.dismiss();
		}
	}

	static class CancelClickListener implements View.OnClickListener {
		DictionaryDialog dialog;

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
}
