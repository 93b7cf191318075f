/*
 * Lays out two NumberPickers side by side, hours 0..23 and minutes 0..59. One listener is shared
 * by both, and after either changes it reports the current hour and minute together.
 */
package com.dorravik.wemap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 时:分选择控件
 */
public class TimePicker extends LinearLayout {

	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private OnChangeListener onChangeListener;

	public interface OnChangeListener {
		void onChange(int hour, int minute);
	}

	public TimePicker(Context context) {
		super(context);
		init(context);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs go to LinearLayout only; no time values are read from them.
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		hourPicker = new NumberPicker(context);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		minutePicker = new NumberPicker(context);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);

		// One listener serves both pickers. It reads both current values, so a minute change still
		// reports the hour.
		NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Changes made before a listener is set are not reported.
				if (onChangeListener != null) {
					onChangeListener.onChange(getHourOfDay(), getMinute());
				}
			}
		};
		hourPicker.setOnValueChangedListener(valueChangeListener);
		minutePicker.setOnValueChangedListener(valueChangeListener);

		addView(hourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(minutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public int getHourOfDay() {
		return hourPicker.getValue();
	}

	public int getMinute() {
		return minutePicker.getValue();
	}

	/**
	 * NumberPicker.setValue does not fire the value-change listener, so setting the time from code
	 * sends no onChange.
	 */
	public void setHourOfDay(int hour) {
		hourPicker.setValue(hour);
	}

	public void setMinute(int minute) {
		minutePicker.setValue(minute);
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}
}
