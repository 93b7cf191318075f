/*
 * Serializable set of notification switches, each a string flag with a getter and setter pair.
 * Every switch defaults to "1" except alarm_expires_onoff, which defaults to "0".
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class PushStatus implements Serializable {
	/**
	 * The fields are public as well as reachable through the accessors, so code may read or write
	 * them either way; the accessors add no checks or conversion.
	 */
	public String push_onoff = "1";
	public String voice_onoff = "1";
	public String shake_onoff = "1";
	public String alarm_sos_onoff = "1";
	public String alarm_shake_onoff = "1";
	public String alarm_offline_onoff = "1";
	public String alarm_lowpower_onoff = "1";
	public String alarm_poweroff_onoff = "1";
	public String alarm_infence_onoff = "1";
	public String alarm_outfence_onoff = "1";
	/**
	 * The only switch whose default is "0".
	 */
	public String alarm_expires_onoff = "0";

	/**
	 * Accessor names are the field names with the first letter upper-cased, the getX/setX pattern
	 * that property-based mappers match against.
	 */
	public String getPush_onoff() {
		return push_onoff;
	}

	/**
	 * Setters accept any string, including null or values other than "0" and "1".
	 */
	public void setPush_onoff(String push_onoff) {
		this.push_onoff = push_onoff;
	}

	public String getVoice_onoff() {
		return voice_onoff;
	}

	public void setVoice_onoff(String voice_onoff) {
		this.voice_onoff = voice_onoff;
	}

	public String getShake_onoff() {
		return shake_onoff;
	}

	public void setShake_onoff(String shake_onoff) {
		this.shake_onoff = shake_onoff;
	}

	public String getAlarm_sos_onoff() {
		return alarm_sos_onoff;
	}

	public void setAlarm_sos_onoff(String alarm_sos_onoff) {
		this.alarm_sos_onoff = alarm_sos_onoff;
	}

	public String getAlarm_shake_onoff() {
		return alarm_shake_onoff;
	}

	public void setAlarm_shake_onoff(String alarm_shake_onoff) {
		this.alarm_shake_onoff = alarm_shake_onoff;
	}

	public String getAlarm_offline_onoff() {
		return alarm_offline_onoff;
	}

	public void setAlarm_offline_onoff(String alarm_offline_onoff) {
		this.alarm_offline_onoff = alarm_offline_onoff;
	}

	public String getAlarm_lowpower_onoff() {
		return alarm_lowpower_onoff;
	}

	public void setAlarm_lowpower_onoff(String alarm_lowpower_onoff) {
		this.alarm_lowpower_onoff = alarm_lowpower_onoff;
	}

	public String getAlarm_poweroff_onoff() {
		return alarm_poweroff_onoff;
	}

	public void setAlarm_poweroff_onoff(String alarm_poweroff_onoff) {
		this.alarm_poweroff_onoff = alarm_poweroff_onoff;
	}

	public String getAlarm_infence_onoff() {
		return alarm_infence_onoff;
	}

	public void setAlarm_infence_onoff(String alarm_infence_onoff) {
		this.alarm_infence_onoff = alarm_infence_onoff;
	}

	public String getAlarm_outfence_onoff() {
		return alarm_outfence_onoff;
	}

	public void setAlarm_outfence_onoff(String alarm_outfence_onoff) {
		this.alarm_outfence_onoff = alarm_outfence_onoff;
	}

	public String getAlarm_expires_onoff() {
		return alarm_expires_onoff;
	}

	public void setAlarm_expires_onoff(String alarm_expires_onoff) {
		this.alarm_expires_onoff = alarm_expires_onoff;
	}
}
