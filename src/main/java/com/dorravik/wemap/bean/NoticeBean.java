/*
 * One notice as strings, with time as epoch milliseconds in text, serializable under a fixed
 * serialVersionUID.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String content;
	public String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
