/*
 * Chooses the MediaFetch subclass for a camera from its VideoInfo. makeMeidaFetch dispatches first
 * on link type: type 1 picks a class by factory type, types 2 and 3 pick the two P2P classes, and
 * any other type falls back to the type string. The two P2P makers always build
 * MediaFetchRayCommP2P after setting a flag on the VideoInfo. A null VideoInfo or an unmatched
 * combination yields null, so callers must check the result.
 */
package com.selvenex.ipcam;

import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.selvenex.ipcam.imp.huiyan.MediaFetchHY;
import com.selvenex.ipcam.imp.huiyan.MediaFetchRayComm;
import com.selvenex.ipcam.imp.p2p.MediaFetchRayCommP2P;
import com.selvenex.ipcam.imp.tykd.MediaFetchSHDY;
import com.selvenex.ipcam.imp.vstar.MediaFetchVSTAR;
import com.selvenex.ipcam.imp.vstarp2p.MediaFetchVSTARP2P;

 public abstract class MediaFetchFactory {
	    
	    public static MediaFetch makeMeidaFetch(Handler handler, SurfaceView view, VideoInfo videoInfo) {
			// A null VideoInfo skips every branch and returns null.
			if(videoInfo != null){
				if(videoInfo.getLinkTypeId() == 1){
					// Factory types 4 and 5 have empty branches, so link type 1 with factory type
					// 4 falls through and returns null.
					if(videoInfo.getFactoryTypeId() == 1){
						return new MediaFetchRayComm(handler, view, videoInfo);
					}else if(videoInfo.getFactoryTypeId() == 2){
						return new MediaFetchHY(handler, view, videoInfo);
					}else if(videoInfo.getFactoryTypeId() == 3){
						return new MediaFetchVSTAR(handler, view, videoInfo);
					}else if(videoInfo.getFactoryTypeId() == 4){
						
					}else if(videoInfo.getFactoryTypeId() == 5){
						
					}else  if(videoInfo.getFactoryTypeId() == 6){
						return new MediaFetchSHDY(handler, view, videoInfo);
					}
				}else if(videoInfo.getLinkTypeId() == 2){
					Log.v("MF", "MediaFetchRayCommP2P");
					return new MediaFetchRayCommP2P(handler, view, videoInfo);
				}else if(videoInfo.getLinkTypeId() == 3){
					Log.v("MF", "MediaFetchVSTARP2P");
					return new MediaFetchVSTARP2P(handler, view, videoInfo);
				}else if(videoInfo.getType() != null){
					if("HY".equals(videoInfo.getType())){
						return new MediaFetchHY(handler, view, videoInfo);
					}else if("PSD".equals(videoInfo.getType())){
						
					}else if("VSTAR".equals(videoInfo.getType())){
						return new MediaFetchVSTAR(handler, view, videoInfo);
					}else if("RAYCOMM".equals(videoInfo.getType())) {
						return new MediaFetchRayComm(handler, view, videoInfo);
					}else if("HY_H".equals(videoInfo.getType())){

					}
				}
			}
			return null;
		}
	    
	    public static MediaFetch makeP2PMeidaFetch(Handler handler, SurfaceView view, VideoInfo videoInfo) {
			MediaFetch mediaFetch = null;
			if(videoInfo != null){
				Log.v("MF", "MediaFetchRayCommP2P");
				// The flag is set before construction, so the new instance sees it from its
				// constructor onward.
				videoInfo.setConnectMode(true);
				mediaFetch = new MediaFetchRayCommP2P(handler, view, videoInfo);
			}
			return mediaFetch;
		}
	    
	    public  static  MediaFetch makeP2PDistributeMeidaFetch(Handler handler, SurfaceView view, VideoInfo videoInfo) {
			MediaFetch mediaFetch = null;
			if(videoInfo != null){
				Log.v("MF", "MediaFetchRayCommP2PDistribute");
				// Uses the same class as makeP2PMeidaFetch but sets the distribute flag instead of
				// the connect-mode flag.
				videoInfo.SetDistributeType(true);
				mediaFetch = new MediaFetchRayCommP2P(handler, view, videoInfo);
			}
			return mediaFetch;
		}

}
