/*
 * Base thread for one camera connection. MediaFactory-style callers get a concrete subclass from
 * MediaFetchFactory; that subclass must implement audio, talk, pan-tilt, preset, direction, size
 * and snapshot, while the many device methods defined here return 0 or null unless overridden.
 * Progress and failures reach the caller as Code messages on an Android Handler. isRun starts
 * true, and close() or the first error message clears it. The SurfaceView is wrapped in a
 * MediaHandle that is created lazily when no view is given at construction.
 */
package com.selvenex.ipcam;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.avd.dev;
import com.selvenex.ipcam.imp.MediaHandle;

 public abstract class MediaFetch extends Thread {

        /** isRun 是否连接并获取设备的媒体标识 */
		protected boolean isRun;
		/**
		 * Must be non-null before any send method is called, since each one calls obtainMessage on
		 * it.
		 */
		protected Handler handler;
		/**
		 * Stays null when the constructor receives no view; setSurfaceView creates it later.
		 */
		protected MediaHandle mediaHandle = null;
		protected VideoInfo vi;
		
		public MediaFetch(Handler handler, SurfaceView view, VideoInfo videoInfo){
			this.handler = handler;
			if(view !=null)
				mediaHandle =new MediaHandle(view);
			this.vi = videoInfo;
			// Starting true lets the first error through sendMessage.
			this.isRun = true;
		}
		
		public void setSurfaceView(SurfaceView view){
			// An existing handle is retargeted rather than replaced, so its other state is kept.
			if(mediaHandle !=null)
				mediaHandle.setSurfaceView(view);
			else
				mediaHandle = new MediaHandle(view);
		}
		
		public void setHandler(Handler handler){
			this.handler = handler;
		}
		
		/**
		 * 发送反馈消息到调用者
		 * @param msgType true反馈错误，false反馈消息
		 * @param msg
		 */
		protected void sendMessage(boolean msgType, String msg){
			// Only the first error while running is posted, because posting it clears isRun and
			// later errors are dropped; info messages are posted regardless of isRun.
			if(msgType){
				//关闭连接
				if(isRun){
					isRun = false;
					// The message text travels as the Message obj, with MSG_ERROR as what.
					Message message = handler.obtainMessage(Code.MSG_ERROR, msg);
					handler.sendMessage(message);
				}
			}else{
				Message message = handler.obtainMessage(Code.MSG_INFO, msg);
				handler.sendMessage(message);				
			}
		}
		
		protected void sendConnectError(){
			// Goes through the error path, so it also clears isRun and is posted only once.
			sendMessage(true, "连接失败，用户名密码错误或设备离线！");
		}
		
		protected void sendStartPlay(){
			// Carries no object; the receiver acts on the code alone.
			Message message = handler.obtainMessage(Code.MSG_START_PLAY);
			handler.sendMessage(message);
		}
		
		public void close(){
			// Only clears the flag; it neither interrupts the thread nor touches the handler or
			// mediaHandle.
			this.isRun = false;
		}
		
		/**
		 * 开启音频传输
		 */
		public abstract void startAudio();
		/**
		 * 关闭音频传输，停止监听
		 */
		public abstract void endAudio();
		
		/**
		 * 控制相机移动
		 * @param go
		 */
		public abstract void ptzGo(int go);

		/**
		 * 设置预置位
		 * @param index
		 */
		public abstract void preSet(int index);

		/**
		 * 前往预置位
		 * @param index
		 */
		 public abstract void preGo(int index);
		
		 public static String GetDevList()
		 {
			 // Static, so the device list can be read without a connection instance.
			 return dev.GetDevList();  		 
		 }

		/**
		 * The home-control methods (light, aircondition, curtain) are empty defaults and do
		 * nothing unless a subclass overrides them.
		 */
		public void light(boolean on) {
			
		}
		
		public void  aircondition(boolean on) {
			
		}
		 
		public void curtain(int curtainposition){
			
		}


		/**
		 * From here on, device operations return 0, or null for the String and byte[] getters,
		 * unless a subclass overrides them.
		 */
		public int opencamera()
		  {
		      return 0;
		  }
		 
		 
		  public long opencamerabyddns(String userid,String name, String password, String server, int count, int viewSession)
		  {
		      return 0;
		  }
		  public long opencamerabyDistribute(String userid,String name, String password, String server, int viewSession)
		  {
		      return 0;
		  }
		
		  public int closecamera()
		  {
		      return 0;
		  }
		
		  public int QueryCameraStatus()
		  {
		      return 0;
		  }
		
	    public int startRecord(String path)//相机开始本地录像
		{
	    	return 0;
		}
		
		public int stopRecord()
		{
			return 0;
		}
		
		public int StartRSRecord(String path)
		{
			return 0;
		}
		
		public int StopRSRecord()
		{
			return 0;
		}
		
		public int QueryRecordStatus()
		{
			return 0;
		}
		
		public String GetRecordStatus()
		{
			return null;
		}
		
		public int setRecordState(int recordStatus)
		{
			return 0;
		}
		
		public int StartRealPlay(int streamType)
		{
			return 0;
		}
		
		public int StopRealPlay()
		{
			return 0;
		}
		
		public int ModifyPassword(String newPassword)
		{
			return 0;
		}
		
		public int GetModifyPasswordResult()
		{
			return 0;
		}
		
		public int VODSearch(short deviceType, String startTimeInGMT, String endTimeInGMT, short channelIdx, short pageIdx)
		{
			return 0;
		}
		
		public String getVODSearchData()
		{
			return null;
		}
		
		public int VODStartPlayRecord(String recordName)
		{
			return 0;
		}
		
		public int VODStopPlayRecord()
		{
			return 0;
		}
		
		public int VODSeekPlayRecord(int seekTimeMilliSecond)
		{
			return 0;
		}
		
		public int VODGetRecordTotalTime()
		{
			return 0;
		}
		
		public int VODGetCurrentTimestamp()
		{
			return 0;
		}
		
		public long VODStartDownload(String recordName, int recordPos, String savePath)
		{
			return 0;
		}
		
		public int VODStopDownload(long handle)
		{
			return 0;
		}
		
		public byte[] VODDownloadData(long handle)
		{
			return null;
		}
		
		public int SetAlarmNoticeEmail(String email_addr)
		{
			return 0;
		}
		
		public int SetAlarmSensitivity(int sensitive_value, int simulate)
		{
			return 0;
		}
		
		public int setAlarmStatus(int isAlarmOn)
		{
			return 0;
		}
				
		public int setCameraOSD(String os)
		{
			return 0;
		}
		
		/**
		 * The talk methods are abstract, so every subclass provides startTalk, sendTalkData and
		 * endTalk.
		 */
		public abstract void startTalk(); //开启对机通话
		
		
		public abstract void sendTalkData(byte[] data);//对机数据发送
		
		public abstract void endTalk(); //停止对机通话
		
		
		/**
		 * 设置相机远程位置
		 * @param direction
		 */
		public abstract void setCameraDirection(int direction);

		/**
		 * 获取相机远程位置
		 * @return
		 */
		public abstract int getCameraDirection();
		
		public abstract int getSumSize();
		
		
		/**
		 * The Wi-Fi methods are defaults too: 0 for setwifi and getWifiList, null for
		 * getWifiInfoDatas.
		 */
		public int setwifi(String ssid, String passwd,int authmode,int encryptflag, int wifimodel, int channel) {
	    	return 0 ;
	    }

	    public int getWifiList() {
	    	return 0 ;
	    }
	    
	    public String getWifiInfoDatas() {
	    	return null ;
	    }
	    

		/**
		 * 截图
		 * @param savePath
		 */
		public void snap(String savePath){
			
		}

		/**
		 * Every subclass must implement the no-argument snap, while snap(savePath) above defaults
		 * to doing nothing.
		 */
		public abstract void snap();
	
}
