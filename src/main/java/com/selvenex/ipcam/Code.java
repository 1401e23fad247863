/*
 * Integer constants shared across the camera package. The MSG_ values are the Handler message
 * codes that MediaFetch posts: MSG_INFO and MSG_ERROR carry a text object, and MSG_START_PLAY
 * carries none. The direction values are movement commands for ptzGo.
 */
package com.selvenex.ipcam;

 public class Code {
	
		/**                   反馈消息                   */
		public static final int MSG_INFO = 3;
		/**                   反馈错误                   */
		public static final int MSG_ERROR = 4;
		/**                   启动播放                   */
		public static final int MSG_START_PLAY = 1;
		/**                   启动打开摄像机成功       */
		public static final int MSG_OPENCAMERA_SUCCESS = 20;
		/**                   启动打开摄像机失败       */
		public static final int MSG_OPENCAMERA_FAILURE = 21;
		/**                   开始下载录像               */
		public static final int MSG_RECORD_DOWNLOAD_START = 22;
		/**                   开始播放录像               */
		public static final int MSG_RECORD_START_PLAY_SUCCESS = 23;
		/**                   播放录像失败               */
		public static final int MSG_RECORD_START_PLAY_FAILED = 24;
		/**                   Alarm Notice email设置成功    */
		public static final int MSG_SET_ALARM_NOTICE_EMAIL_SUCCESS = 61;
		/**                   Alarm Notice email设置失败    */
		public static final int MSG_SET_ALARM_NOTICE_EMAIL_FAILED = 62;
		
		
		/*------------控制相机移动方向定义------------*/
		public static final int UP = 0;
		/**
		 * The direction codes reuse the numbers of the message codes (DOWN and MSG_START_PLAY are
		 * both 1), so a value only has meaning together with the call or message that carries it.
		 */
		public static final int DOWN = 1;
		public static final int LEFT = 2;
		public static final int RIGHT = 3;
		public static final int UP_DOWN = 4;
		public static final int LEFT_RIGHT = 5;
		public static final int STOP = 6;
		public static final int STOP_UP_DOWN = 7;
		public static final int STOP_LEFT_RIGHT = 8;
		public static final int FAR = 9;
		public static final int NEAR = 10;
		public static final int STOP_FAR = 11;
		public static final int STOP_NEAR = 12;
	 
}
