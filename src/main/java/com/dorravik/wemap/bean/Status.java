/*
 * Serializable device status snapshot held as strings. Most fields default to empty strings, while
 * work_mode, sos_mode, acc_warn, shake_warn and nopower_warn have no default and start as null.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class Status implements Serializable {
	public String time_zone = "";
	public String top_speed = "";
	public String power = "";
	public String power_saving = "";
	public String loop = "";
	public String acc = "";
	public String call_monitor = "";
	public String overspeed_warn = "";
	public String lowpower_warn = "";
	public String speed = "";
	public String is_defend = "";
	public String pet_lamp = "";
	public String door_open = "";
	public String big_lamp = "";
	public WorkMode work_mode;
	public String sos_mode;
    public String		acc_warn;
	public String		shake_warn;
	public String		nopower_warn;
}
