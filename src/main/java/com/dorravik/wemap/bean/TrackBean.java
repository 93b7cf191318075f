/*
 * Serializable track point record with all seven values held as unparsed strings.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class TrackBean implements Serializable{
	public String sort;
	public String bds;
	public String loc_way;
	public String lonlat;
	public String speed;
	public String direct;
	public String times;
}
