package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * On each wheel change, reports the wheel's index together with the selections of the wheels
 * before it.
 */
public class DictionaryDialog extends Dialog implements DialogInterface, OnWheelChangedListener {

	OnDataSetListener listener;

	WheelView[] wheels;
	int wheelCount;

	@Override
	public void onChanged(WheelView wheelView, int oldValue, int newValue) {
		for (int i = 0; i < wheelCount; i++) {
			if (wheelView == wheels[i]) {
				// For wheel i the array holds the items of wheels 0 to i-1, so wheel 0 gets an
				// empty array. listener must be set.
				int[] selectedValues = new int[i];
				for (int j = 0; j < i; j++) {
					selectedValues[j] = wheels[j].getCurrentItem();
				}
				listener.onWheelChanged(i, selectedValues);
			}
		}
	}

	protected DictionaryDialog() {
		super(null);
	}

	public interface OnDataSetListener {
		public void onWheelChanged(int wheelIndex, int[] selectedValues);

		public void onDataSet(int[] selectedValues);
	}
}
