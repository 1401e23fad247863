/*
 * Fields are filled once from a JSON camera record, and the opt getters turn missing keys into 0,
 * empty strings or false instead of failing. Because the class is Serializable, an instance can be
 * passed between screens in an Intent or Bundle. connectMode and distributeType are not read from
 * JSON and change only through their setters.
 */
package com.selvenex.ipcam;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One camera of the account, as the camera cloud lists it: its name, DDNS name, status (0 offline),
 * vendor and link type (they pick the MediaFetch), and the device address and login.
 */
public class VideoInfo implements Serializable {
	private int id;
	private String title;
	private String ddnsname;
	private int status;
	private String type;
	private int linkTypeId;
	private int factoryTypeId;
	private String homeinfo;
	private String ip;
	private int port;
	private String user;
	private String pwd;
	private boolean alarm;
	private boolean connectMode;
	private boolean distributeType;

	/** From a camera record of the cloud's list. */
	public VideoInfo(JSONObject o) {
		id = o.optInt("id");
		title = o.optString("title");
		ddnsname = o.optString("ddnsname");
		status = o.optInt("status");
		// Only type stays null when absent; the other strings become empty.
		type = o.optString("type", null);
		linkTypeId = o.optInt("linkTypeId");
		factoryTypeId = o.optInt("factoryTypeId");
		homeinfo = o.optString("homeinfo");
		ip = o.optString("ip");
		// port defaults to 80 when the record has none.
		port = o.optInt("port", 80);
		user = o.optString("user");
		pwd = o.optString("pwd");
		// AlarmSet.getAlarmSet reads this flag; when the key is absent the camera is treated as
		// taking no alarm settings.
		alarm = o.optBoolean("alarm");
	}

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getDdnsname() { return ddnsname; }
	public int getStatus() { return status; }
	public String getType() { return type; }
	public int getLinkTypeId() { return linkTypeId; }
	public int getFactoryTypeId() { return factoryTypeId; }
	public String getHomeinfo() { return homeinfo; }
	public String getIp() { return ip; }
	public int getPort() { return port; }
	public String getUser() { return user; }
	public String getPwd() { return pwd; }
	/** Whether the device takes alarm settings. */
	public boolean isAlarm() { return alarm; }
	public boolean isConnectMode() { return connectMode; }
	public void setConnectMode(boolean connectMode) { this.connectMode = connectMode; }
	public boolean isDistributeType() { return distributeType; }
	public void SetDistributeType(boolean distributeType) { this.distributeType = distributeType; }
}
