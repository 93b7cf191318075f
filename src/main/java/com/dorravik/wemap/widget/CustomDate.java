/*
 * Plain mutable day holder filled by CalendarView; nothing checks the ranges.
 */
package com.dorravik.wemap.widget;

/**
 * 日历中的一天
 */
public class CustomDate {

	public int year;
	/** 1..12 */
	public int month;
	public int day;
	/** 0..6,0为周日 */
	public int week;
}
