/*
 * Year, month and day picker built from the three wheels of the course-wheel layout. Wheel indexes
 * map to date parts by offset: the year index is the year minus minYear, the month index is the
 * zero-based Calendar month shown as 1 to 12, and the day index is the day minus 1. When the year
 * or month changes, updateDate rebuilds the day wheel for that month's length, and the shared
 * scrolling flag delays this until a drag ends. Confirm reports the date to the listener in the
 * same form and dismisses.
 */
package com.dranevex.yixuedai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.dranevex.yixuedai.R;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateDialog extends Dialog implements DialogInterface {

	private Button confirmButton;
	private Button cancelButton;
	private NumericWheelAdapter yearAdapter;
	private NumericWheelAdapter monthAdapter;
	private NumericWheelAdapter dayAdapter;
	private Context context;
	/**
	 * The year wheel covers minYear to maxYear inclusive; a starting year outside this range gives
	 * an index outside the wheel.
	 */
	private int maxYear = 2050;
	int minYear = 1950;
	private Calendar calendar;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	OnDateSetListener listener;

	/**
	 * Set while the year or month wheel is being dragged; their changing listeners skip updateDate
	 * while it is true.
	 */
	boolean scrolling = false;

	/**
	 * month is zero-based as in Calendar (0 for January) and day is 1-based; the listener receives
	 * the same convention.
	 */
	public DateDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
		super(context, R.style.alertDialog);
		this.context = context;
		setContentView(R.layout.dialog_course_wheel);
		this.listener = listener;

		this.calendar = Calendar.getInstance();
		// The calendar is used only to know how many days the chosen month has.
		this.calendar.set(year, month, day);

		confirmButton = findViewById(R.id.bt_confirm);
		cancelButton = findViewById(R.id.bt_cancel);

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DateDialog.this.listener != null) {
					// Example: year index 40, month index 1 and day index 27 report 1990, 1, 28,
					// that is 28 February 1990.
					DateDialog.this.listener.onDateSet(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
				}
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

			}
		});

		dayWheel = findViewById(R.id.wheel_third);
		dayWheel.setVisibleItems(3);
		// The day wheel starts with as many days as the starting month has.
		dayAdapter = new NumericWheelAdapter(context, 1, this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(day - 1);

		monthWheel = findViewById(R.id.wheel_second);
		monthWheel.setVisibleItems(3);
		monthAdapter = new NumericWheelAdapter(context, 1, 12);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(month);

		yearWheel = findViewById(R.id.wheel_first);
		yearWheel.setVisibleItems(3);
		yearAdapter = new NumericWheelAdapter(context, minYear, maxYear);
		yearWheel.setViewAdapter(yearAdapter);
		// For 1990 the index is 1990 - 1950 = 40.
		yearWheel.setCurrentItem(year - minYear);

		// The day wheel has no listener, so picking a day never triggers a rebuild.
		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateDate(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
				}
			}
		});

		monthWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateDate(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
			}
		});

		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateDate(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
				}
			}
		});
		yearWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateDate(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
			}
		});
	}

	final void updateDate(int year, int month, int day) {
		// The day is kept within the new month: year 2021, month 1, day 31 becomes February 28,
		// where a lenient Calendar would roll it into March.
		this.calendar.set(year, month, 1);
		this.calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// A new adapter is needed because the number of days changes, for example from 31 in
		// January to 29 in February 2024.
		dayAdapter = new NumericWheelAdapter(context, 1, this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(this.calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Hiding the day wheel does not change what confirm reports; its current item is still added
	 * to the result.
	 */
	public void setDayWheelVisibility(int visibility) {
		this.dayWheel.setVisibility(visibility);
	}

	public interface OnDateSetListener {
		public void onDateSet(int year, int month, int day);
	}

}
