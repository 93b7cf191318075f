/*
 * Serializable position record whose coordinates, speed, address, time and other values are all
 * strings.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class Location implements Serializable{
	public String lonlat;
	public String bd_lonlat;
	public String speed;
	public String address;
	public String time;
	public String direct;
	public String loc_way;
	public String bds;
}
