// Stand-in for the camera vendor's native device library (com.avd.dev, JNI over libavd): no device
// is reached here. OpenCamera opens any address given, GetVideoData returns frames of one plain
// picture (a JPEG), GetAudioData silence, and every control call is recorded in `calls`.
package com.avd;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class dev {
    /** The control calls made, e.g. "PTZCtrlStandard 2 1", oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<Long> open = Collections.synchronizedSet(new HashSet<Long>());
    private static long next = 1;
    private static byte[] picture;

    private static int call(long h, String what) {
        if (!open.contains(h)) return 0;
        calls.add(what);
        return 1;
    }

    /** A handle, or 0 when no address is given. */
    public synchronized long OpenCamera(String server, int serverPort, String user, int count, String key, int session,
                                        String ip, int port, String username, String pwd, int streamType, int channel, int mode) {
        if (ip == null || ip.isEmpty()) return 0;
        long h = next++;
        open.add(h);
        calls.add("OpenCamera " + ip + ":" + port + " " + mode);
        return h;
    }

    public int CloseCamera(long h) {
        int r = call(h, "CloseCamera");
        open.remove(h);
        return r;
    }

    public int StartListenIn(long h) { return call(h, "StartListenIn"); }
    public int StopListenIn(long h) { return call(h, "StopListenIn"); }
    public int StartTalk(long h) { return call(h, "StartTalk"); }
    public int StopTalk(long h) { return call(h, "StopTalk"); }
    public int SendVoiceData(long h, byte[] data, int len) { return call(h, "SendVoiceData " + len); }
    public int PTZCtrlStandard(long h, int command, int action) { return call(h, "PTZCtrlStandard " + command + " " + action); }
    public int PTZCtrlPreset(long h, int command, int preset) { return call(h, "PTZCtrlPreset " + command + " " + preset); }
    public int setImgFlip(long h, int flip) { return call(h, "setImgFlip " + flip); }
    public int PTZZoom(long h, int zoom) { return call(h, "PTZZoom " + zoom); }
    public int GetEventNotify(long h) { return 0; }

    /** One frame: a plain grey 320x180 picture as JPEG; null when the camera is not open. */
    public byte[] GetVideoData(long h) {
        if (!open.contains(h)) return null;
        synchronized (dev.class) {
            if (picture == null) {
                Bitmap bmp = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0xFF808080);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                picture = out.toByteArray();
            }
            return picture;
        }
    }

    /** Silence: len bytes of 16-bit PCM. */
    public byte[] GetAudioData(long h, int len) {
        return open.contains(h) ? new byte[len] : null;
    }

    public static String GetDevList() { return ""; }
}
