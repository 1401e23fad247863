// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

public interface MsgService {
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    AbortableFuture<Void> sendCustomNotification(CustomNotification notification);
}
