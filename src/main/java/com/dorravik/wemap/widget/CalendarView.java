package com.dorravik.wemap.widget;

import android.content.Context;
import android.view.View;

/**
 * 月历
 */
public class CalendarView extends View {

	public interface CallBack {

		void clickDate(CustomDate date);

		void onMesureCellHeight(int cellSpace);

		void changeDate(CustomDate date);
	}

	public CalendarView(Context context) {
		super(context);
	}
}
