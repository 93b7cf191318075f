/*
 * Plain holder for an account's id, user name, mobile number and nickname, all as strings.
 */
package com.dorravik.wemap.bean;

public class AccountBean {
	public String account_id;
	public String user_name;
	public String mobile;
	public String nick_name;
}
