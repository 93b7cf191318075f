/*
 * Serializable fence definition with id, status and map type defaulted, plus nested circle,
 * polygon and alarm settings.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class FenceBean implements Serializable{
	public static final long serialVersionUID = -2869442138791120978L;
	
	public String fence_id = "";
	public String device_id;
	public String status = "1";
	public String map_type = "1";
	public String name;
	
	public CircleBean circle;
	public PolygonBean polygon;
	public AlarmBean alarm;
}
