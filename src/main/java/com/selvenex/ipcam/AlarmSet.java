/*
 * A factory that gives out an instance only for alarm-capable cameras; that instance's alarmSet
 * posts the configuration to the cloud server supplied at creation.
 */
package com.selvenex.ipcam;

import com.selvenex.ipcam.act.util.CC;

/**
 * Writes an alarm configuration to the camera itself. The cloud at config commands its devices, so
 * the setting goes to the device through it ("device/alarm"); it fails when the device is offline.
 */
public class AlarmSet {
	private final VideoInfo vi;
	private final CC.Server config;

	private AlarmSet(VideoInfo vi, CC.Server config) {
		this.vi = vi;
		this.config = config;
	}

	/** Null when the device takes no alarm settings. */
	public static AlarmSet getAlarmSet(VideoInfo vi, CC.Server config) {
		// A null VideoInfo also gives null, so callers must check the result before calling
		// alarmSet.
		return vi != null && vi.isAlarm() ? new AlarmSet(vi, config) : null;
	}

	public boolean alarmSet(AlarmConfig alarmConfig) {
		// Builds the host:port/app prefix that Util.call expects; the result is true only when the
		// reply's code is SUCCESS and a data value is present.
		String prefix = config.getIp() + ":" + config.getPort() + config.getApp();
		return Util.call("POST", prefix, "device/alarm", null, Util.alarmJson(vi.getDdnsname(), alarmConfig)) != null;
	}
}
