/*
 * Three-level cascading picker: the first wheel lists the degree array, the second wheel's items
 * depend on the first selection, and the third wheel's items depend on both. A change or a
 * finished scroll on one wheel rebuilds the items of the next, and getSelectedText joins the
 * chosen entries. The scrolling flag, shared by the first two wheels, holds back rebuilds while
 * the user drags, so each rebuild runs once when scrolling ends. Levels with no entries get a
 * single empty item, which marks the end of the chain.
 */
package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dranevex.yixuedai.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CourseWheelDialog extends Dialog implements DialogInterface {

	private Button confirmButton;
	private Button cancelButton;
	WheelView firstWheel;
	WheelView secondWheel;
	WheelView thirdWheel;
	private ArrayWheelAdapter<String> firstWheelAdapter;

	/**
	 * secondItems and thirdItems stay null until the update methods fill them, and getSelectedText
	 * reads them directly.
	 */
	private String[] firstItems, secondItems, thirdItems;

	OnClickListener confirmListener, cancelListener;
	/**
	 * Set while either of the first two wheels is being dragged; the changing listeners skip their
	 * rebuilds while it is true.
	 */
	boolean scrolling = false;
	private Context context;

	public CourseWheelDialog(Context context) {
		super(context, R.style.alertDialog);
		this.context = context;
		
		setContentView(R.layout.dialog_course_wheel);
		
		firstItems = context.getResources().getStringArray(R.array.degree);

		thirdWheel = findViewById(R.id.wheel_third);
		thirdWheel.setVisibleItems(3);
		secondWheel = findViewById(R.id.wheel_second);
		secondWheel.setVisibleItems(3);
		firstWheel = findViewById(R.id.wheel_first);
		firstWheel.setVisibleItems(3);

		confirmButton = findViewById(R.id.bt_confirm);
		cancelButton = findViewById(R.id.bt_cancel);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					// The confirm path always dismisses after calling the listener, while the
					// cancel path leaves dismissing to its listener.
					confirmListener.onClick(CourseWheelDialog.this, AlertDialog.BUTTON_POSITIVE);
					dismiss();
				} else {
					dismiss();
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(CourseWheelDialog.this, AlertDialog.BUTTON_NEGATIVE);
				} else {
					dismiss();
				}

			}
		});

		secondWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					// Rebuilds the third level from the current indexes of both wheels above it.
					updateThirdWheel(thirdWheel, firstWheel.getCurrentItem(), secondWheel.getCurrentItem());
				}
			}
		});

		secondWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// The rebuild skipped during the drag runs here, once, when dragging stops.
				updateThirdWheel(thirdWheel, firstWheel.getCurrentItem(), secondWheel.getCurrentItem());
			}
		});

		firstWheelAdapter = new ArrayWheelAdapter<String>(context, firstItems);
		firstWheel.setViewAdapter(firstWheelAdapter);

		firstWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateSecondWheel(secondWheel, newValue);
				}
			}
		});
		firstWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateSecondWheel(secondWheel, firstWheel.getCurrentItem());
			}
		});
		// This change of the current item reaches the first wheel's changing listener, which fills
		// the second wheel and, through the second wheel's listener, the third; getSelectedText
		// needs both arrays filled.
		firstWheel.setCurrentItem(1);
	}

	/**
	 * Picks the second-level array for first indexes 0 to 2; any other index gets one empty item.
	 * The new selection is the middle entry: 5 items select index 2, and 1 item selects index 0.
	 */
	final void updateSecondWheel(WheelView wheel, int firstIndex) {
		if (firstIndex == 0) {
			secondItems = context.getResources().getStringArray(R.array.junior);
		} else if (firstIndex == 1) {
			secondItems = context.getResources().getStringArray(R.array.undergraduate);
		} else if (firstIndex == 2) {
			secondItems = context.getResources().getStringArray(R.array.master);
		} else {
			secondItems = new String[1];
			secondItems[0] = "";
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), secondItems);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(secondItems.length / 2);
	}

	/**
	 * Only first index 0 has a third level, and only for second indexes 0, 4 and 5; every other
	 * pair gets one empty item. The selection is again the middle entry, at length / 2.
	 */
	final void updateThirdWheel(WheelView wheel, int firstIndex, int secondIndex) {
		if (firstIndex == 0) {
			if (secondIndex == 0) {
				thirdItems = context.getResources().getStringArray(R.array.technicalsec);
			} else if (secondIndex == 4) {
				thirdItems = context.getResources().getStringArray(R.array.normal);
			} else if (secondIndex == 5) {
				thirdItems = context.getResources().getStringArray(R.array.adult);
			} else {
				thirdItems = new String[1];
				thirdItems[0] = "";
			}
		} else {
			thirdItems = new String[1];
			thirdItems[0] = "";
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), thirdItems);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(thirdItems.length / 2);

	}

	/**
	 * Joins the chosen entries with "-" and stops at the first empty one: the result is "X-Y" when
	 * the third wheel holds only the empty item, and "X" when the second does.
	 */
	public String getSelectedText() {
		StringBuilder builder = new StringBuilder();
		builder.append(firstItems[firstWheel.getCurrentItem()]);
		if (!"".equals(secondItems[secondWheel.getCurrentItem()])) {
			builder.append("-");
			builder.append(secondItems[secondWheel.getCurrentItem()]);
			if (!"".equals(thirdItems[thirdWheel.getCurrentItem()])) {
				builder.append("-");
				if (thirdWheel.getCurrentItem() >= 0) {
					builder.append(thirdItems[thirdWheel.getCurrentItem()]);
				}
			}
		}
		return builder.toString();
	}
	
	public void setConfirmListener(OnClickListener listener){
		this.confirmListener=listener;
	}

}
