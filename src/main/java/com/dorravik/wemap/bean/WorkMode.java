/*
 * Serializable work mode settings: mode, sleep and work time, each as a string.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class WorkMode implements Serializable {
	public String mode;
	public String sleep;
	public String work_time;
}
