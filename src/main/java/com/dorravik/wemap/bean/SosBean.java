/*
 * Holds a pipe-separated sos_num string and, after toList, its split array and count, which
 * SosAdapter reads.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class SosBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sos_num;
	public String[] sosList = null;
	public int count = 0;
	
	/**
	 * Null or empty input leaves sosList null and count 0; "a|b|c" gives three entries.
	 */
	public void toList() {
		if (sos_num == null || "".equals(sos_num)) {
			return ;
		}
		sosList = sos_num.split("\\|");
		count = sosList.length;
	}
}
