/*
 * Serializable alarm settings held as strings, with rate, limit and type defaulted.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class AlarmBean implements Serializable{
	public String rate="5";
	public String limit="1";
	public String alarm_type="1";
	public String by_sms="";
	public String by_email="";
	public String by_call="";
}
