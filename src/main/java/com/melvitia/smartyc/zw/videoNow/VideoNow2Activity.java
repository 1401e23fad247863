/*
 * Plays a video from a path or URL passed in the launching Intent, showing a placeholder image
 * until the player is ready. onCreate binds the views, reads both Intent extras, loads the
 * placeholder with Glide and registers the player listeners. The prepared listener hides the
 * loading overlay; the info, completion and error listeners only log. Playback is started in
 * onResume and stopped in onStop, so it follows the activity's foreground lifecycle.
 */
package com.melvitia.smartyc.zw.videoNow;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lijieandroid.corelib.glide.GlideApp;
import com.melvitia.smartyc.corelib.BaseActivity;
import com.melvitia.smartyc.zw.R;

public class VideoNow2Activity extends BaseActivity {

    /**
     * Intent extra keys: callers put the video path under URL_TAG and the placeholder image source
     * under IMG_TAG.
     */
    public static final String URL_TAG = "URL_TAG";
    public static final String IMG_TAG = "IMG_TAG";

    VideoView videoView;
    ImageView iv_loading;
    RelativeLayout rl_loading;
    String url = "";
    String image = "";

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shexiangtouliebiao);
        setTitle("现场视频");
        videoView = findViewById(R.id.video_view);
        iv_loading = findViewById(R.id.iv_loading);
        rl_loading = findViewById(R.id.rl_loading);
        Intent intent = getIntent();
        url = intent.getStringExtra(URL_TAG);
        image = intent.getStringExtra(IMG_TAG);
        // The error drawable is shown when the placeholder image cannot be loaded, so the overlay
        // is never left empty.
        GlideApp.with(this).load(image).error(R.drawable.loading_shiping_1).into(iv_loading);
        // Only the source is set here; playback is started later in onResume, which runs after
        // onCreate.
        videoView.setVideoPath(url);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("videoView_videoView", "onPrepared");
                // Both the image and its container are hidden once the media is prepared,
                // revealing the video underneath.
                iv_loading.setVisibility(View.GONE);
                rl_loading.setVisibility(View.GONE);
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d("videoView_videoView", "OnInfo" + ":" + "what" + "=" + what + "-" + "extra" + "=" + extra);
                // Returning false reports the info event as not handled, leaving VideoView's own
                // handling in place.
                return false;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("videoView_videoView", "OnComplet");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("videoView_videoView", "OnError");
                // Returning false leaves the error unhandled, so VideoView falls back to its
                // default error behaviour.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player whenever the activity leaves the screen.
        videoView.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
