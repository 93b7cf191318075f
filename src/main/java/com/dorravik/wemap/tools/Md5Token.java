/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, through one lazily
 * created shared instance.
 */
package com.dorravik.wemap.tools;

import java.security.MessageDigest;

public class Md5Token {

	private static Md5Token instance = null;

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static synchronized Md5Token getInstance() {
		if (instance == null) {
			instance = new Md5Token();
		}
		return instance;
	}

	/**
	 * 32位小写MD5
	 */
	public String getLongToken(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking after the shift drops the sign bits: byte 0xA7 (-89) >> 4 is -6, & 0x0f
				// gives 10, so 'a'; the low nibble 7 gives '7'.
				sb.append(HEX[(b >> 4) & 0x0f]);
				sb.append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing algorithm or charset, and the NullPointerException for a null s, all leave
			// wrapped in RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
