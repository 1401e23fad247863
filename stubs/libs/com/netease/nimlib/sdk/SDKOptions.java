// Stand-in for the NetEase NIM SDK (not served by any registry): only the members this app calls.
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public String sdkStorageRootPath;
    public String databaseEncryptKey;
    public boolean preloadAttach;
    public int thumbnailSize;
    public Object userInfoProvider;
    public Object messageNotifierCustomization;
}
