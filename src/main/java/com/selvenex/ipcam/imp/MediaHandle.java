/*
 * Decodes each encoded frame into a bitmap and paints it over the whole surface, counting the
 * frames it draws.
 */
package com.selvenex.ipcam.imp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Draws the camera's frames (encoded pictures) on the surface the video shows in.
 */
public class MediaHandle {
	private SurfaceView view;
	/**
	 * Incremented once a frame decodes and a view is set, before the canvas is locked, so a frame
	 * whose canvas is unavailable still counts.
	 */
	private int frames = 0;

	public MediaHandle(SurfaceView view) {
		this.view = view;
	}

	/**
	 * Synchronized with handle, so the view cannot change while a frame is being drawn.
	 */
	public synchronized void setSurfaceView(SurfaceView view) {
		this.view = view;
	}

	/** Decodes one frame and draws it scaled to the surface; a frame that does not decode is skipped. */
	public synchronized void handle(byte[] frame) {
		Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
		if (bmp == null || view == null) return;
		frames++;
		SurfaceHolder holder = view.getHolder();
		Canvas canvas = holder.lockCanvas();
		if (canvas == null) return;
		try {
			// A null source rectangle takes the whole bitmap; it is stretched to the canvas, so
			// the picture's aspect ratio is not kept.
			canvas.drawBitmap(bmp, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
		} finally {
			// The canvas is posted even if drawing throws, so the surface is never left locked.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	/** How many frames were shown. */
	public synchronized int getFrames() {
		return frames;
	}
}
