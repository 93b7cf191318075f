/*
 * Builds count CalendarViews sharing one context and callback, each showing today's month; count 0
 * gives an empty array.
 */
package com.dorravik.wemap.widget;

import android.content.Context;

public class CalendarViewBuilder {

	public CalendarViewBuilder() {
	}

	public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack) {
		CalendarView[] calendarViews = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new CalendarView(context, callBack);
		}
		return calendarViews;
	}
}
