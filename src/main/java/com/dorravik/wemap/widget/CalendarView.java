/*
 * Draws one month on a 7-column, 6-row grid with weeks starting on Sunday; day d sits at cell
 * index first-weekday + d - 1. mShowDate holds the shown month and the selected day. A tap that
 * stays within a cell selects that day and reports it through clickDate. showMonth moves relative
 * to today's month and keeps today's day number, clamped to the month's length. changeDate is sent
 * once on first sizing unless showMonth ran earlier, and again from showMonth when asked. Sizing
 * also reports the cell size, the smaller of width/7 and height/6.
 */
package com.dorravik.wemap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 月历:7列6行画出一个月的日子,标出今天和选中的日子
 */
public class CalendarView extends View {

	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;

	public interface CallBack {

		void clickDate(CustomDate date);

		void onMesureCellHeight(int cellSpace);

		void changeDate(CustomDate date);
	}

	private CallBack mCallBack;
	/** 显示的月份,day为选中的日子 */
	private CustomDate mShowDate;
	/** 已通知过changeDate(第一次显示时或换月时) */
	private boolean notified = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;

	public CalendarView(Context context, CallBack callBack) {
		super(context);
		mCallBack = callBack;
		// Starts on today's month with today selected.
		mShowDate = monthDate(0);
	}

	/** 显示今天所在月之后第offset个月(负数为之前),notify时回调changeDate */
	void showMonth(int offset, boolean notify) {
		mShowDate = monthDate(offset);
		// Marking as notified stops onSizeChanged from sending changeDate later, even when notify
		// is false.
		notified = true;
		invalidate();
		if (notify) {
			mCallBack.changeDate(mShowDate);
		}
	}

	/** 该月中今天的日子(超出该月天数时取最后一天) */
	private static CustomDate monthDate(int offset) {
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_MONTH);
		// Moving from day 1 keeps the month step exact; the clamp then fits today's day. Day 31
		// moving into a 30-day month gives day 30.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		c.set(Calendar.DAY_OF_MONTH, Math.min(today, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return date(c);
	}

	private static CustomDate date(Calendar c) {
		CustomDate date = new CustomDate();
		date.year = c.get(Calendar.YEAR);
		date.month = c.get(Calendar.MONTH) + 1;
		date.day = c.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs 1..7 from Sunday, so week becomes 0..6 with Sunday as 0.
		date.week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return date;
	}

	private Calendar firstDay() {
		Calendar c = Calendar.getInstance();
		// Clearing drops the time fields, leaving only the first of the shown month.
		c.clear();
		c.set(mShowDate.year, mShowDate.month - 1, 1);
		return c;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 700x480 view gives min(100, 80) = 80.
		mCallBack.onMesureCellHeight(Math.min(w / TOTAL_COL, h / TOTAL_ROW));
		if (!notified) {
			notified = true;
			mCallBack.changeDate(mShowDate);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / (float) TOTAL_COL;
		float cellH = getHeight() / (float) TOTAL_ROW;
		mPaint.setTextSize(Math.min(cellW, cellH) / 3);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Calendar c = firstDay();
		// Column of day 1. A month starting on Wednesday gives first = 3, so day 10 has pos 12:
		// column 5, row 1.
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar now = Calendar.getInstance();
		boolean thisMonth = now.get(Calendar.YEAR) == mShowDate.year
				&& now.get(Calendar.MONTH) + 1 == mShowDate.month;
		for (int day = 1; day <= days; day++) {
			int pos = first + day - 1;
			float x = (pos % TOTAL_COL + 0.5f) * cellW;
			float y = (pos / TOTAL_COL + 0.5f) * cellH;
			boolean today = thisMonth && day == now.get(Calendar.DAY_OF_MONTH);
			// The selected day gets a filled circle and white text; today is red, other days
			// black.
			if (day == mShowDate.day) {
				mPaint.setColor(Color.rgb(63, 204, 248));
				canvas.drawCircle(x, y, Math.min(cellW, cellH) / 2 - 2, mPaint);
			}
			mPaint.setColor(day == mShowDate.day ? Color.WHITE : today ? Color.RED : Color.BLACK);
			// Lowering the baseline by a third of the text size roughly centres the digits in the
			// cell.
			canvas.drawText(String.valueOf(day), x, y + mPaint.getTextSize() / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(event.getX() - downX) < getWidth() / TOTAL_COL
				&& Math.abs(event.getY() - downY) < getHeight() / TOTAL_ROW) {
			int col = (int) (downX * TOTAL_COL / getWidth());
			int row = (int) (downY * TOTAL_ROW / getHeight());
			Calendar c = firstDay();
			// Inverse of the drawing layout. With first = 3, row 1 and column 5 give 7 + 5 - 3 + 1
			// = 10. Cells before day 1 or after the last day fall outside the range and are
			// ignored.
			int day = row * TOTAL_COL + col - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
			if (day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				c.set(Calendar.DAY_OF_MONTH, day);
				mShowDate = date(c);
				invalidate();
				mCallBack.clickDate(mShowDate);
			}
		}
		// Always consuming the event is what lets the view receive ACTION_UP after ACTION_DOWN.
		return true;
	}
}
