/*
 * Opens a camera through MediaFetchDev in P2P mode 1, finding it by the DDNS name in its VideoInfo
 * instead of the IP address.
 */
package com.selvenex.ipcam.imp.vstarp2p;

import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.VideoInfo;
import com.selvenex.ipcam.imp.huiyan.MediaFetchDev;

/** This vendor's cameras are reached through the device library like the others (see MediaFetchDev). */
public class MediaFetchVSTARP2P extends MediaFetchDev {
	public MediaFetchVSTARP2P(Handler handler, SurfaceView view, VideoInfo vi) {
		super(handler, view, vi, true);
	}
}
