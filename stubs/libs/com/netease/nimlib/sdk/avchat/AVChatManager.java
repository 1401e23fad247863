// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.NimStandIn;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

/** No capture, no media: joins and leaves succeed at once; state events go through NimStandIn.avEvent. */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();
    private boolean localAudioMuted;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, whereas the NIM SDK starts its audio and video engine; the capture and
     * parameter calls below are ignored too.
     */
    public void enableRtc() {
    }

    public void disableRtc() {
    }

    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void stopVideoPreview() {
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public void setParameter(String key, Object value) {
    }

    public void setParameters(AVChatParameters parameters) {
    }

    /**
     * Succeeds at once with empty extra data and join code 200; the NIM SDK instead reaches its
     * server and answers later.
     */
    public void joinRoom2(String roomName, AVChatType type, final AVChatCallback<AVChatData> callback) {
        if (callback != null) NimStandIn.runOnMain(() -> callback.onSuccess(new AVChatData("")));
        NimStandIn.avEvent(o -> o.onJoinedChannel(200, null, null, 0));
    }

    public void leaveRoom2(String roomName, final AVChatCallback<Void> callback) {
        if (callback != null) NimStandIn.runOnMain(() -> callback.onSuccess(null));
        NimStandIn.avEvent(AVChatStateObserver::onLeaveChannel);
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
    }

    public void enableAudienceRole(boolean audience) {
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        NimStandIn.observeAv(observer, register);
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return render != null;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror,
                                          int scalingType) {
        return render != null;
    }
}
