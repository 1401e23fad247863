/*
 * Opens a camera directly by IP address and port through MediaFetchDev, which it configures with
 * direct mode 0.
 */
package com.selvenex.ipcam.imp.huiyan;

import android.os.Handler;
import android.view.SurfaceView;

import com.selvenex.ipcam.VideoInfo;

/** This vendor's cameras are reached through the device library like the others (see MediaFetchDev). */
public class MediaFetchRayComm extends MediaFetchDev {
	public MediaFetchRayComm(Handler handler, SurfaceView view, VideoInfo vi) {
		super(handler, view, vi, false);
	}
}
