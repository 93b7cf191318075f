/*
 * Serializable circle shape stored as a lonlat string and a radius string, both unparsed.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class CircleBean implements Serializable{
	public String lonlat;
	public String radius;
}
