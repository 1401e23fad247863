/*
 * Drives one camera through SocketClient on its own thread: run() opens the camera (by DDNS name
 * in P2P mode 1, else by IP in mode 0), then loops while isRun, drawing each video frame through
 * mediaHandle and feeding sound to an AudioTrack while listening is on. startAudio and endAudio
 * switch the sound on and off; the PTZ, preset, talk, flip, light, air and curtain calls pass
 * straight to the client. lastFrame keeps the newest frame for snap, and all instances add their
 * received bytes to the static SocketClient.sumSize.
 */
package com.selvenex.ipcam.imp.huiyan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.Code;
import com.selvenex.ipcam.MediaFetch;
import com.selvenex.ipcam.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A camera reached through the native device library (com.avd.dev, by SocketClient). The vendor
 * MediaFetch classes are this one: direct ones open the device's address, P2P ones its DDNS name.
 * run() opens the camera, shows its frames until close(), then closes it.
 */
public class MediaFetchDev extends MediaFetch {
	/** PTZCtrlPreset commands. */
	public static final int PRESET_SET = 0, PRESET_GO = 1;
	private final SocketClient client;
	/**
	 * Passed as the second argument of opencamera: 1 for P2P, 0 for direct.
	 */
	private final int mode;
	/**
	 * Changes only when the device accepts a flip, so it reports the last direction set
	 * successfully.
	 */
	private int direction = 0;
	private boolean listening = false;
	private AudioTrack track;
	/**
	 * Written by the run thread, read by snap on another thread.
	 */
	private byte[] lastFrame;

	public MediaFetchDev(Handler handler, SurfaceView view, VideoInfo vi, boolean p2p) {
		super(handler, view, vi);
		client = new SocketClient(p2p ? vi.getDdnsname() : vi.getIp(), vi.getPort(), vi.getUser(), vi.getPwd());
		mode = p2p ? 1 : 0;
	}

	@Override
	public void run() {
		// A result of 0 means the camera did not open; the error is reported and the thread ends
		// before entering the loop.
		if (client.opencamera(0, mode) == 0) {
			sendConnectError();
			return;
		}
		sendStartPlay();
		// Each pass pulls at most one video frame and one audio chunk, then waits 40 ms, so the
		// loop runs at most about 25 times a second.
		while (isRun) {
			byte[] frame = client.getvideostream();
			if (frame != null) {
				SocketClient.sumSize += frame.length;
				lastFrame = frame;
				if (mediaHandle != null) mediaHandle.handle(frame);
			}
			playAudio();
			try {
				sleep(40);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Sound is stopped before the camera and connection are closed.
		endAudio();
		client.closecamera();
		client.close();
	}

	/**
	 * Synchronized with startAudio and endAudio, so the track cannot be released while a chunk is
	 * being written.
	 */
	private synchronized void playAudio() {
		if (!listening) return;
		byte[] pcm = client.getaudiostream();
		if (pcm != null) {
			SocketClient.sumSize += pcm.length;
			track.write(pcm, 0, pcm.length);
		}
	}

	/** Plays the device's sound: 8 kHz 16-bit mono PCM. */
	@Override
	public synchronized void startAudio() {
		// A second call while listening, or a failed start (0), leaves everything as it is and
		// creates no track.
		if (listening || client.startaudiolisten() == 0) return;
		// The buffer is at least 1280 bytes: at 8000 samples a second of 2 bytes each, that is 640
		// samples, or 80 ms of sound.
		int size = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 1280);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		track.play();
		listening = true;
	}

	@Override
	public synchronized void endAudio() {
		if (!listening) return;
		listening = false;
		client.stopaudiolisten();
		track.stop();
		track.release();
		track = null;
	}

	/** The device's PTZ command for a Code movement (UP 0, DOWN 1, LEFT 2, RIGHT 3, STOP 6, FAR 9 ...), -1 for none. */
	public static int ptzCommand(int go) {
		// The three stop codes all map to one device stop; codes not listed give -1.
		switch (go) {
			case Code.UP: return SocketClient.COM_AVD_DEV_CTRL_PTZ_UP;
			case Code.DOWN: return SocketClient.COM_AVD_DEV_CTRL_PTZ_DOWN;
			case Code.LEFT: return SocketClient.COM_AVD_DEV_CTRL_PTZ_LEFT;
			case Code.RIGHT: return SocketClient.COM_AVD_DEV_CTRL_PTZ_RIGHT;
			case Code.STOP:
			case Code.STOP_UP_DOWN:
			case Code.STOP_LEFT_RIGHT: return SocketClient.COM_AVD_DEV_CTRL_PTZ_STOP;
			case Code.FAR: return SocketClient.COM_AVD_DEV_CTRL_PTZ_FAR;
			case Code.NEAR: return SocketClient.COM_AVD_DEV_CTRL_PTZ_NEAR;
			case Code.STOP_FAR: return SocketClient.COM_AVD_DEV_CTRL_PTZ_FARSTOP;
			case Code.STOP_NEAR: return SocketClient.COM_AVD_DEV_CTRL_PTZ_NEARSTOP;
			default: return -1;
		}
	}

	@Override
	public void ptzGo(int go) {
		int command = ptzCommand(go);
		// Movement codes with no device command are ignored.
		if (command >= 0) client.ptzctrlstandard(command, 1);
	}

	@Override
	public void preSet(int index) {
		client.ptzctrlControl(PRESET_SET, index);
	}

	@Override
	public void preGo(int index) {
		client.ptzctrlControl(PRESET_GO, index);
	}

	@Override
	public void startTalk() {
		client.startvoice();
	}

	@Override
	public void sendTalkData(byte[] data) {
		client.sendvoicedata(data);
	}

	@Override
	public void endTalk() {
		client.stopvoice();
	}

	@Override
	public void setCameraDirection(int direction) {
		// 1 turns the flip on and any other value turns it off; a result of 0 is treated as
		// refused, leaving direction unchanged.
		if (client.setImgFlip(direction == 1 ? SocketClient.COM_AVD_DEV_DIRECTON_ON : SocketClient.COM_AVD_DEV_DIRECTON_OFF) != 0)
			this.direction = direction;
	}

	@Override
	public int getCameraDirection() {
		return direction;
	}

	@Override
	public int getSumSize() {
		// Static, so the total covers every camera opened in this process, not just this one.
		return SocketClient.sumSize;
	}

	@Override
	public void light(boolean on) {
		client.ptzctrlstandard(on ? SocketClient.COM_AVD_DEV_CTRL_PTZ_LIGHT_ON : SocketClient.COM_AVD_DEV_CTRL_PTZ_LIGHT_OFF, 1);
	}

	@Override
	public void aircondition(boolean on) {
		client.ptzctrlstandard(on ? SocketClient.COM_AVD_DEV_CTRL_AIR_ON : SocketClient.COM_AVD_DEV_CTRL_AIR_OFF, 1);
	}

	/** 0 stop, 1 open, 2 close. */
	@Override
	public void curtain(int position) {
		// 1 opens, 2 closes, and any other value stops the curtain.
		client.ptzctrlstandard(position == 1 ? SocketClient.COM_AVD_DEV_CTRL_CURTAIN_OPEN
				: position == 2 ? SocketClient.COM_AVD_DEV_CTRL_CURTAIN_CLOSE : SocketClient.COM_AVD_DEV_CTRL_CURTAIN_STOP, 1);
	}

	/** Saves the last frame under Pictures/ipcam. */
	@Override
	public void snap() {
		// The folder is made on demand, and the name uses the current time in milliseconds, so
		// each snap gets its own file.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ipcam");
		dir.mkdirs();
		snap(new File(dir, "snap_" + System.currentTimeMillis() + ".jpg").getPath());
	}

	@Override
	public void snap(String savePath) {
		// Read once into a local, so the run thread replacing lastFrame cannot affect the null
		// check and the write.
		byte[] frame = lastFrame;
		// No frame has arrived yet, so there is nothing to save.
		if (frame == null) {
			sendMessage(false, "截图失败");
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(savePath);
			out.write(frame);
			out.close();
			// The frame's bytes are written unchanged and the saved path is reported through
			// sendMessage.
			sendMessage(false, "截图已保存到" + savePath);
		} catch (Exception e) {
			sendMessage(false, "截图失败");
		}
	}
}
