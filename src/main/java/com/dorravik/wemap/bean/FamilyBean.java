/*
 * Holds a pipe-separated family_num string and, after toList, its split array and count, which
 * SosAdapter reads.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class FamilyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String family_num;
	public String[] familyList = null;
	public int count = 0;
	
	/**
	 * Null or empty input leaves familyList null and count 0; "a|b" gives two entries.
	 */
	public void toList() {
		if (family_num == null || "".equals(family_num)) {
			return ;
		}
		familyList = family_num.split("\\|");
		count = familyList.length;
	}
}
