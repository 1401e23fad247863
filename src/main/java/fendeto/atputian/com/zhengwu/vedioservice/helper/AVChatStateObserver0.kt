/*
 * Gives an abstract base for the SDK's AVChatStateObserver in which each callback shown does
 * nothing and keeps no state. A subclass overrides only the events it handles, and must still
 * implement any interface methods this abstract class leaves out.
 */
package fendeto.atputian.com.zhengwu.vedioservice.helper

import com.netease.nimlib.sdk.avchat.AVChatStateObserver
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame

/**
 * Empty default implementations so subclasses only override the callbacks they need.
 */
abstract class AVChatStateObserver0 : AVChatStateObserver {
    /**
     * Snapshot outcomes, including failures with a null file, are dropped unless a subclass
     * overrides this.
     */
    override fun onTakeSnapshotResult(account: String?, success: Boolean, file: String?) {

    }

    override fun onConnectionTypeChanged(netType: Int) {
    }

    override fun onVideoFpsReported(account: String?, fps: Int) {
    }

    override fun onAVRecordingCompletion(account: String?, filePath: String?) {
    }

    override fun onAudioRecordingCompletion(filePath: String?) {
    }

    override fun onLowStorageSpaceWarning(availableSize: Long) {
    }

    override fun onAudioMixingEvent(event: Int) {
    }

    override fun onProtocolIncompatible(status: Int) {
    }

    override fun onFirstVideoFrameRendered(account: String?) {
    }

    override fun onNetworkQuality(account: String?, quality: Int, stats: AVChatNetworkStats?) {
    }

    override fun onVideoFrameResolutionChanged(account: String?, width: Int, height: Int, rotate: Int) {
    }

    /**
     * Leaves the video frame untouched, ignores maybeDualInput and answers false; a subclass that
     * processes video must override this.
     */
    override fun onVideoFrameFilter(frame: AVChatVideoFrame?, maybeDualInput: Boolean): Boolean {
        return false
    }

    /**
     * Leaves the audio frame untouched and answers false, matching the video filter default.
     */
    override fun onAudioFrameFilter(frame: AVChatAudioFrame?): Boolean {
        return false
    }

    override fun onFirstVideoFrameAvailable(account: String?) {
    }

    override fun onDisconnectServer(code: Int) {
    }

    override fun onLiveEvent(event: Int) {
    }

    /**
     * Null or non-null session statistics are both ignored here.
     */
    override fun onSessionStats(stats: AVChatSessionStats?) {
    }

    override fun onAudioDeviceChanged(device: Int) {
    }

    override fun onDeviceEvent(code: Int, desc: String?) {
    }


}
