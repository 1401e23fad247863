/*
 * Shows a live camera stream and lets the user steer the camera and some linked devices, while a
 * countdown limits how long the session lasts. onCreate reads the intent's VideoInfo and stored
 * settings, builds the views, then creates and starts a MediaFetch on a worker thread. Results
 * come back as messages to the shared Handler, which does all view work on the main thread. Button
 * and surface listeners are attached only when MSG_START_PLAY arrives. From then on a Timer thread
 * posts a tick each second that refreshes the traffic and remaining time, and finishes the
 * activity at zero. onDestroy stops the timer, closes the fetch and drops queued messages.
 */
package com.selvenex.ipcam.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvitia.smartyc.gz.R;
import com.selvenex.ipcam.AlarmConfig;
import com.selvenex.ipcam.AlarmSet;
import com.selvenex.ipcam.Code;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.MediaFetchFactory;
import com.selvenex.ipcam.MyScrollLayout;
import com.selvenex.ipcam.Util;
import com.selvenex.ipcam.VideoInfo;
import com.selvenex.ipcam.act.util.CC;
import com.selvenex.ipcam.act.util.ServiceForAccount;

import java.text.DecimalFormat;

/**
 * 视频监控
 */
public class VideoActivity extends Activity
{
	private VideoInfo videoInfo = null;
	private MediaFetch mediaFetch = null;
	/**
	 * Session length in seconds, 180 by default. It is static, so a value parsed in initData stays
	 * for later instances until it is replaced.
	 */
	private static int MaxSecond = 60 * 3;
	/**
	 * Counts down once per tick in updateInfo, and the activity finishes when it reaches zero.
	 */
	private int leftSecond = MaxSecond;//秒
	private Timer timer = null;
	private TextView textFlow = null;
	private TextView textLeftTime = null;
	/**
	 * Traffic is shown in KB with one decimal below 1024 KB and in M with two decimals above that.
	 * Time parts are padded to two digits.
	 */
	private DecimalFormat formatKBFlow = new DecimalFormat("##0.0");
	private DecimalFormat formatMFlow = new DecimalFormat("##0.00");
	private DecimalFormat formatTime = new DecimalFormat("00");
	private ProgressDialog progressDialog = null;
	private boolean isAudio = false;//是否收听
	private boolean isTalk = false;//是否对讲
	private AlarmConfig alarmConfig = null;
	private AlarmSet alarmSet;
	/**
	 * Holds 0 or 1 and is toggled by setCameraDirection. A value of 1 shows the flip button as on.
	 */
	private int cameraDirection = 0;
	private View barFull = null;
	private View barSel = null;
	private View barBlock = null;
	/**
	 * Width of the full progress bar. updateInfo reads it lazily because the view has no width
	 * until layout.
	 */
	private float barFullwidth = 0;
	private View defaultScreen = null;
	private SurfaceView fullScreen = null;
	private boolean isFullScreen = false;
	private SurfaceView defaultSurfaceView = null;
	private Button audioButton = null;
	private Button cameraFlipButton = null;
	private Button talkButton = null;
	private Button alarmButton = null;
	private String serial;
	private String ip_port;
	/**
	 * Pixels a finger must move between two touch events on the video before a PTZ move starts.
	 */
	private static final int handMoveSize = 8;
	/**
	 * initView takes the audio, flip, talk and alarm buttons from indexes 0, 5, 7 and 8, so
	 * reordering this array breaks those lookups.
	 */
	private int[] btnArr = 
		{
			R.id.audio_btn,
			R.id.preset1_btn,
			R.id.preset2_btn,
			R.id.preset3_btn,
			R.id.preset4_btn,
			R.id.camera_flip_btn,
			R.id.v_w_bar,
			R.id.talk_btn,
			R.id.alarm_btn,
			R.id.ralative_light_open,
			R.id.ralative_light_close,
			R.id.aircondition_open,
			R.id.aircondition_close,
			R.id.curtain_open_btn,
			R.id.curtain_stop_btn,
			R.id.curtain_close_btn
		};
	/**
	 * These get both the touch listener (press moves, release stops) and the click listener.
	 */
	private int[] ptzArr = 
		{
			R.id.down_btn,
			R.id.left_btn,
			R.id.right_btn,
			R.id.up_btn,
		};
	/**
	 * Page indicator dots, one per page of the scroll layout. The index matches the page number
	 * passed to onChanged.
	 */
	private int[] dotArr = 
		{
			R.id.dot0,
			R.id.dot1,
			R.id.dot2
		};

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		init();
	}

	private void init()
	{
		mediaFetch = null;
		if (mediaFetch != null)
		{
			mediaFetch.opencamera();
			mediaFetch.setHandler(null);
			mediaFetch.setwifi(null, null, 0, 0, 0, 0);
			mediaFetch.closecamera();
			mediaFetch.startRecord(null);
			mediaFetch.stopRecord();
			mediaFetch.getWifiList();
			mediaFetch.getWifiInfoDatas();
			mediaFetch.VODSearch((short)0, "", "", (short)0, (short)0);
			mediaFetch.getVODSearchData();
			mediaFetch.VODStartDownload("", 0, "");
			mediaFetch.VODStopDownload(0L);
			mediaFetch.VODDownloadData(0L);
			mediaFetch.VODStartPlayRecord("");
			mediaFetch.VODSeekPlayRecord(0);
			mediaFetch.VODStopPlayRecord();
			mediaFetch.VODGetRecordTotalTime();
			mediaFetch.VODGetCurrentTimestamp();
			mediaFetch.ModifyPassword("");
			mediaFetch.GetModifyPasswordResult();
			mediaFetch.opencamerabyddns("", "", "", "", 0, 1);
			mediaFetch.QueryRecordStatus();
			mediaFetch.GetRecordStatus();
			mediaFetch.setRecordState(0);
			MediaFetch.GetDevList();
			mediaFetch.StartRealPlay(0);
			mediaFetch.StopRealPlay();
			mediaFetch.preSet(0);
			mediaFetch.setAlarmStatus(0);
			mediaFetch.QueryCameraStatus();
			mediaFetch.StartRSRecord(null);
			mediaFetch.StopRSRecord();
			mediaFetch.setCameraOSD(null);
			mediaFetch.SetAlarmNoticeEmail(null);
			mediaFetch.SetAlarmSensitivity(0, 0);
			MediaFetchFactory.makeP2PMeidaFetch(null, null, null);
			MediaFetchFactory.makeP2PDistributeMeidaFetch(null, null, null);
			
		}
		// Data must come first because initView sets the title from videoInfo. initVideo then
		// needs the surface view that initView found.
		initData();
		initView();
		initVideo();
	}

	private void initVideo()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Building the fetch may block, so it runs off the main thread. A null result
				// posts code 2, which shows an error toast and closes the screen.
				mediaFetch = MediaFetchFactory.makeMeidaFetch(handler, defaultSurfaceView, videoInfo);
				if (mediaFetch == null)
				{
					handler.sendEmptyMessage(2);
				}
				else if (isFinishing() || isDestroyed())
				{
					// The screen was left meanwhile, and onDestroy found no fetch to close.
					mediaFetch.close();
				}
				else
				{
					mediaFetch.start();
					// These fields are written on this thread. Message -1 then redraws the alarm
					// and flip buttons from them on the main thread.
					alarmSet = AlarmSet.getAlarmSet(videoInfo, CC.config);
					alarmConfig = Util.getAlarmConfig(ip_port, serial, videoInfo.getDdnsname());
					cameraDirection = mediaFetch.getCameraDirection();
					handler.sendMessage(handler.obtainMessage(-1));
				}
			}
		}.start();
	}

	private void initData()
	{
		videoInfo = (VideoInfo) getIntent().getSerializableExtra("vi");
		ServiceForAccount sfa = new ServiceForAccount(this);
		serial = sfa.getValueByKey("PhoneSerial");
		// Server address in the form ip:port followed by the app path, passed with the serial and
		// DDNS name to the alarm config calls.
		ip_port = CC.config.getIp() + ":" + CC.config.getPort() + CC.config.getApp();
		String time_out = sfa.getValueByKey("video_time_out");
		try
		{
			// The stored value is in minutes, so "5" gives 300 seconds. A missing or non-numeric
			// value keeps the current MaxSecond, and "0" makes the first tick finish the screen.
			MaxSecond = Integer.parseInt(time_out) * 60;
		}
		catch (Exception e)
		{
		}
		leftSecond = MaxSecond;
	}

	private void initView()
	{
		textFlow = (TextView) findViewById(R.id.text_flow);
		textLeftTime = (TextView) findViewById(R.id.text_left_time);
		defaultSurfaceView = (SurfaceView) findViewById(R.id.sur_default);
		barFull = findViewById(R.id.bar_full);
		barSel = findViewById(R.id.bar_sel);
		barBlock = findViewById(R.id.bar_block);
		defaultScreen = findViewById(R.id.layout_video_default);
		fullScreen = (SurfaceView) findViewById(R.id.fullscreen_sf);
		//设置名称
		((TextView) findViewById(R.id.text_title)).setText(videoInfo.getTitle());
		//初始化视频
		defaultSurfaceView.setBackgroundResource(R.drawable.bg16_9);
		
		audioButton = (Button) findViewById(btnArr[0]);
		cameraFlipButton = (Button) findViewById(btnArr[5]);
		talkButton = (Button) findViewById(btnArr[7]);
		alarmButton = (Button) findViewById(btnArr[8]);
		MyScrollLayout msl = (MyScrollLayout) findViewById(R.id.scrollLayout);
	    msl.setOnChangedListener(new MyScrollLayout.OnChangedListener() {
			
			@Override
			public void onChanged(int whichScreen)
			{
				// Shows the selected dot for the page now displayed and the default dot for every
				// other page.
				for(int i = 0; i < dotArr.length; ++i)
				{
					if(i == whichScreen)
					{
						((ImageView) findViewById(dotArr[i])).setImageResource(R.drawable.dot_select);
					}
					else
					{
						((ImageView) findViewById(dotArr[i])).setImageResource(R.drawable.dot_default);
					}
				}
				System.out.println("i'm go to" + whichScreen);
			}
		});
	}

	/**
	 * Called only from connectSuccess, so controls do nothing before playback starts and
	 * mediaFetch is set whenever they fire.
	 */
	private void setListener()
	{
		defaultSurfaceView.setOnTouchListener(surfaceListener);
		fullScreen.setOnTouchListener(surfaceListener);
		for(int i = 0; i < btnArr.length; ++i)
		{
			findViewById(btnArr[i]).setOnClickListener(btnListener);
		}
		for(int i = 0; i < ptzArr.length; ++i)
		{
			findViewById(ptzArr[i]).setOnTouchListener(touchListener);
			findViewById(ptzArr[i]).setOnClickListener(btnListener);
		}
		
	}

	private void connectSuccess()
	{
		defaultSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		setListener();

		// Starts the one-second ticks that drive updateInfo. The countdown continues from
		// leftSecond.
		timer = new Timer();
		timer.start();
	}

	private void setCameraDirection()
	{
		// Flips between 0 and 1, telling the device first and then redrawing the button.
		if (cameraDirection == 0)
		{
			mediaFetch.setCameraDirection(1);
			cameraDirection = 1;
		}
		else
		{
			mediaFetch.setCameraDirection(0);
			cameraDirection = 0;
		}
		updateCameraDirection();
	}

	private void updateCameraDirection()
	{
		if (cameraDirection == 1)
		{
			cameraFlipButton.setBackgroundResource(R.drawable.on);
		}
		else
		{
			cameraFlipButton.setBackgroundResource(R.drawable.off);
		}
	}
	public void alarm()
	{
		// Kept so a failed request can restore the prior state. It is -1 when no config exists
		// yet.
		final int statusBefore = alarmConfig == null ? -1 : alarmConfig.getStatus();
		// A missing or negative status means the alarm is off, so this tap turns it on with status
		// 0. Otherwise status -1 turns it off.
		if (alarmConfig == null || alarmConfig.getStatus() < 0)
		{
			alarmConfig = new AlarmConfig(0);
		}
		else
		{
			alarmConfig.setStatus(-1);
		}
		// The dialog is dismissed in alamSetRsp when message 6 arrives.
		progressDialog = ProgressDialog.show(this, "报警设置", "报警设置中，请稍等...", true, true);
		new Thread()
		{
			@Override
			public void run()
			{
				// Short-circuit evaluation means the server is written only after the device
				// accepts the setting. A null alarmSet yields false, and a refused setting is
				// turned back, so the button and the next tap still match the device.
				boolean ret = alarmSet != null && alarmSet.alarmSet(alarmConfig);
				ret = ret && Util.setAlarmConfig(ip_port, serial, videoInfo.getDdnsname(), alarmConfig);
				if (!ret) alarmConfig.setStatus(statusBefore);
				// Message 6 carries the result as a Boolean for alamSetRsp on the main thread.
				handler.sendMessage(handler.obtainMessage(6, ret));
			}
		}.start();
	}

	private void updateAlarmFlag()
	{
		// Any non-negative status counts as armed.
		if (alarmConfig != null && alarmConfig.getStatus() >= 0)
		{
			alarmButton.setBackgroundResource(R.drawable.on);
		}
		else
		{
			alarmButton.setBackgroundResource(R.drawable.off);
		}
	}

	private void setFullScreen()
	{	
		fullScreen.setVisibility(View.VISIBLE);
		defaultScreen.setVisibility(View.GONE);
		defaultSurfaceView.setVisibility(View.GONE);
		// The stream is moved to the full-screen surface before the orientation changes.
		mediaFetch.setSurfaceView(fullScreen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = true;
	}

	private void quitFullScreen()
	{
		defaultScreen.setVisibility(View.VISIBLE);
		defaultSurfaceView.setVisibility(View.VISIBLE);
		fullScreen.setVisibility(View.GONE);
		mediaFetch.setSurfaceView(defaultSurfaceView);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Clears FLAG_FULLSCREEN by masking the window attributes, undoing the setFlags call in
		// setFullScreen.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// In full screen, Back leaves full screen instead of closing the activity. A repeat count
		// of 0 means a held key acts only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& isFullScreen == true) {
			quitFullScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void windowDoubleClick()
	{
		if (isFullScreen)
		{
			quitFullScreen();
		}
		else
		{
			setFullScreen();
		}
		System.out.println("double click");
	}

	private void talk()
	{
		// The flag and the button image change before the device call, so they show the requested
		// state.
		if (isTalk)
		{
			isTalk = false;
			talkButton.setBackgroundResource(R.drawable.off);
			mediaFetch.endTalk();
		}
		else
		{
			isTalk = true;
			talkButton.setBackgroundResource(R.drawable.on);
			mediaFetch.startTalk();
		}
	}

	private void audio()
	{
		if (isAudio)
		{
			isAudio = false;
			audioButton.setBackgroundResource(R.drawable.off);
			mediaFetch.endAudio();
		}
		else
		{
			isAudio = true;
			audioButton.setBackgroundResource(R.drawable.on);
			mediaFetch.startAudio();
		}
	}
	public void alamSetRsp(boolean ret)
	{
		// On success the alarm button is redrawn. On failure the worker has already restored the
		// old status, so the button still matches it.
		progressDialog.dismiss();
		if (ret)
		{
			Toast.makeText(this, "设置成功...", Toast.LENGTH_SHORT).show();
			updateAlarmFlag();
		}
		else
		{
			Toast.makeText(this, "连接服务器出错，请重试...", Toast.LENGTH_SHORT).show();
		}
	}
	private void showMsg(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void connectError()
	{
		Toast.makeText(this, "连接失败，请重试...", Toast.LENGTH_SHORT).show();
		// finish ends the screen, and onDestroy then stops the timer and closes any fetch.
		finish();
	}

	private void errorMsg(String msg)
	{
		Toast.makeText(this, msg + "，请重试...", Toast.LENGTH_SHORT).show();
		finish();
	}
	/**
	 * Runs on the main thread, so worker threads and the Timer send messages here instead of
	 * touching views. The codes used in this file are -1 for init done, 0 for a tick, 2 for
	 * connect failure and 6 for the alarm result, plus the Code constants.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// initialisation finished
				case -1:
					{
						System.out.println("开始事件");
						updateAlarmFlag();
						updateCameraDirection();
					}
					break;
				case Code.MSG_INFO:
					showMsg(msg.obj.toString());
					break;
				// alarm setting finished
				case 6:
					alamSetRsp((Boolean)msg.obj);
					break;
				case Code.MSG_ERROR:
					errorMsg(msg.obj.toString());
					break;
				case Code.MSG_START_PLAY:
					connectSuccess();
					break;
				// timer tick
				case 0:
					updateInfo();
					break;
				case 2:
					connectError();
					break;
			}
		}
	};

	public class Timer extends Thread
	{
		private boolean isRun = true;

		public void run()
		{
			while (isRun)
			{
				try
				{
					// close() only clears the flag, so the loop ends after the current sleep, with no
					// tick after it.
					sleep(1000);
					if (isRun) handler.sendMessage(handler.obtainMessage(0));
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		public void close()
		{
			isRun = false;
		}
	}

	/**
	 * Used by the PTZ buttons: a press starts a move and a release stops it. Returning false lets
	 * the click listener run as well, giving haptic feedback and a click sound, since btnListener
	 * has no case for these ids.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			int id = v.getId();
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					switch (id)
					{
						case R.id.left_btn:
							mediaFetch.ptzGo(Code.LEFT);
							break;
						case R.id.up_btn:
							mediaFetch.ptzGo(Code.UP);
							break;
						case R.id.right_btn:
							mediaFetch.ptzGo(Code.RIGHT);
							break;
						case R.id.down_btn:
							mediaFetch.ptzGo(Code.DOWN);
							break;
					}
					break;
				case MotionEvent.ACTION_UP:
					// stop the PTZ movement
					mediaFetch.ptzGo(Code.STOP);
					break;
			}
			return false;
		}
	};
	/**
	 * Each tap first gives haptic feedback, forced even when the user setting turns it off, and a
	 * click sound. It then routes by view id to the matching device command.
	 */
	private View.OnClickListener btnListener =new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			v.playSoundEffect(SoundEffectConstants.CLICK);
			switch (v.getId())
			{
				case R.id.v_w_bar:
					mediaFetch.snap();
					break;
				//灯光开
				case R.id.ralative_light_open:
					mediaFetch.light(true);
					break;
				case R.id.audio_btn:
					audio();
					break;
					
				case R.id.camera_flip_btn:
					setCameraDirection();
					break;
				case R.id.talk_btn:
					talk();
					break;
				case R.id.alarm_btn:
					alarm();
					break;
				//灯光关
				case R.id.ralative_light_close:
					mediaFetch.light(false);
					break;
				//空调开
				case R.id.aircondition_open:
					mediaFetch.aircondition(true);
					break;
				//空调关
				case R.id.aircondition_close:
					mediaFetch.aircondition(false);
					break;
				//窗帘开
				case R.id.curtain_open_btn:
					// Curtain commands are 1 to open, 2 to close and 0 to stop.
					mediaFetch.curtain(1);
					break;
				//窗帘关
				case R.id.curtain_close_btn:
					mediaFetch.curtain(2);
					break;
				case R.id.curtain_stop_btn:
					mediaFetch.curtain(0);
					break;
				// go to preset positions
				case R.id.preset1_btn:
					mediaFetch.preGo(1);
					break;
				case R.id.preset2_btn:
					mediaFetch.preGo(2);
					break;
				case R.id.preset3_btn:
					mediaFetch.preGo(3);
					break;
				case R.id.preset4_btn:
					mediaFetch.preGo(4);
					break;
			}
		}
	};
	private View.OnTouchListener surfaceListener = new View.OnTouchListener()
	{
		// Times of the previous and the current tap, used to detect a double tap. A firClick of 0
		// means there was no earlier tap.
		private long firClick = 0;

		private long secClick = 0;
		// True once the current touch has started a PTZ move.
		private boolean isPTZ = false;

		private float x1;

		private float x2;
		private float y1;
		private float y2;

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					isPTZ = false;
					x1 = event.getX();
					y1 = event.getY();
					break;
				// A release that ended a PTZ drag sends STOP and does not count as a tap.
				case MotionEvent.ACTION_UP:
					if (isPTZ)
					{
						mediaFetch.ptzGo(Code.STOP);
						isPTZ = false;
					}
					else
					{
						// two taps within 500 ms toggle full screen
						secClick = System.currentTimeMillis();
						if (firClick > 0 && secClick - firClick < 500)
						{
							windowDoubleClick();
						}
						// The current tap becomes the first of the next pair, so three quick taps
						// toggle twice.
						firClick = secClick;
					}
					break;
				default:
					if (!isPTZ)
					{
						x2 = event.getX();
						y2 = event.getY();
						// Horizontal moves are checked first. The directions match touchListener.
						if (x2 - x1 > handMoveSize)
						{
							isPTZ = true;
							mediaFetch.ptzGo(Code.RIGHT);
						}
						else if (x1 - x2 > handMoveSize)
						{
							isPTZ = true;
							mediaFetch.ptzGo(Code.LEFT);
						}
						else if (y2 - y1 > handMoveSize)
						{
							isPTZ = true;
							mediaFetch.ptzGo(Code.DOWN);
						}
						else if (y1 - y2 > handMoveSize)
						{
							isPTZ = true;
							mediaFetch.ptzGo(Code.UP);
						}
					}
					// Until a move starts, the reference point follows the finger, so the 8-pixel
					// threshold applies to each step. A finger moving 5 pixels per event never
					// starts a move.
					if (!isPTZ)
					{
						x1 = event.getX();
						y1 = event.getY();
					}
					break;
			}
			// Consumes every event so the surface keeps getting the rest of the gesture.
			return true;
		}
	};
	@Override
	protected void onDestroy()
	{
		if (timer != null)
		{
			timer.close();
			timer = null;
		}
		if (mediaFetch != null)
		{
			mediaFetch.close();
		}
		// Drops queued ticks and results so none of them run after the views are gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	private void updateInfo()
	{
		// getSumSize divided by 1024 is shown as KB. For example, 512000 gives 500.0KB, and
		// 1572864 gives 1536, which is 1024 or more and so shows as 1.50M.
		float flow = mediaFetch.getSumSize();
		float size = flow / 1024;
		String flowText = size < 1024 ? formatKBFlow.format(size) + "KB" : formatMFlow
				.format(size / 1024)
				+ "M";
		textFlow.setText(getString(R.string.curent_flow) + flowText);

		leftSecond--;
		// Read only while still 0, so a zero width before layout is tried again on the next tick.
		if (barFullwidth == 0)
		{
			barFullwidth = barFull.getWidth();
		}
		// MaxSecond is divided by only while leftSecond is positive. At zero or below, the screen
		// finishes.
		if (leftSecond > 0)
		{
			// The bar shows elapsed time. With MaxSecond 180, leftSecond 120 and a 300-pixel bar,
			// sw is 300 × (1 − 120/180) = 100.
			int sw = (int) (barFullwidth * (1 - (double) leftSecond / MaxSecond));
			AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) barSel.getLayoutParams();
			alp.width = sw;
			barSel.setLayoutParams(alp);
			alp = (AbsoluteLayout.LayoutParams) barBlock.getLayoutParams();
			// The block marker sits at the end of the filled part.
			alp.x = sw;
			barBlock.setLayoutParams(alp);

			// Shows minutes and seconds, so a leftSecond of 125 shows as 02:05.
			textLeftTime.setText(getString(R.string.left_time) + formatTime.format(leftSecond / 60)
					+ ":" + formatTime.format(leftSecond % 60));
		}
		else
		{
			finish();
		}
	}
}
