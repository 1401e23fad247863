// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

import java.io.File;

/** An image sent from a local file; with no upload its url is the file URI. */
public class ImageAttachment implements MsgAttachment {
    private final File file;
    private final String name;

    public ImageAttachment(File file, String name) {
        this.file = file;
        this.name = name != null ? name : file.getName();
    }

    @Override
    public String toJson(boolean send) {
        return "{\"name\":" + JSONObject.quote(name)
                + ",\"path\":" + JSONObject.quote(file.getAbsolutePath())
                + ",\"url\":" + JSONObject.quote(file.toURI().toString())
                + ",\"size\":" + file.length() + "}";
    }
}
