/*
 * Compares the installed app's versionCode with a server-supplied Apk and, only when the server's
 * is higher, shows a full-screen dialog that can't be cancelled. Tapping the update text asks for
 * write access to external storage, then downloads apk.path to one fixed file in the public
 * Downloads folder and passes the result to install. The download's FileApi comes from the shared
 * FileApiService cache, and is added to it on first use. Either button closes the dialog, and the
 * update button does not wait for the permission result or the download.
 */
package com.melvitia.smartyc.gz.update

import android.Manifest
import android.support.v4.app.FragmentActivity
import android.app.Dialog
import android.os.Environment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.ext.install
import com.melvitia.smartyc.corelib.ext.toast
import com.melvitia.smartyc.corelib.http.DownloadHandle
import com.melvitia.smartyc.corelib.http.FileApi
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.update.bean.Apk
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object UpdateUtil {

    /**
     * Every download targets this same file name under the external Downloads folder.
     */
    private val apkFilePath = Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DOWNLOADS + "/ycpublicservice.apk"

    fun update(context: FragmentActivity, apk: Apk) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Only a strictly higher server value opens the dialog: installed 5 against server 5 does
        // nothing, while 5 against 6 prompts. An Apk whose versionCode was never set keeps the
        // default 0, so it never prompts.
        if (packageInfo.versionCode < apk.versionCode) {
            val dialog = Dialog(context, R.style.MyDialog)
            // Back presses can't close it, so only the two click handlers below dismiss it.
            dialog.setCancelable(false)
            val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null, false)
            dialog.setContentView(contentView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Null remarks show as empty text.
            dialog.findViewById<TextView>(R.id.update_hint_text_view).text = apk.remarks ?: ""
            // throttleFirst passes the first tap and drops any others within one second, so a
            // double tap can't start two permission requests or downloads.
            RxView.clicks(dialog.findViewById<TextView>(R.id.update_text_view))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        //申请存储权限
                        RxPermissions(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe { granted ->
                            if (granted) {
                                // A denied permission or a null path skips the download with no
                                // message, and the dialog is still dismissed below.
                                apk.path?.let { path ->
                                    toast("安装包下载中")
                                    // Reuse the cached FileApi service, creating it on first use
                                    val fileApi = synchronized(FileApiService.retrofitServiceCache) {
                                        // The check and the insert happen under the same lock, so
                                        // concurrent callers share one created FileApi instance.
                                        if (FileApiService.retrofitServiceCache[FileApi::class.java.name] == null) {
                                            val service = FileApiService.retrofit.create(FileApi::class.java)
                                            FileApiService.retrofitServiceCache[FileApi::class.java.name] = service
                                            service
                                        } else {
                                            FileApiService.retrofitServiceCache[FileApi::class.java.name] as FileApi
                                        }
                                    }
                                    // The stream is built from the download, then DownloadHandle
                                    // with the target path, then toMain with the io scheduler.
                                    fileApi
                                            .download(path)
                                            .compose(DownloadHandle.handle(apkFilePath))
                                            .toMain(Schedulers.io())
                                            .subscribe({//安装包下载成功,调起安装
                                                install(it, context)
                                            }, {
                                                // On failure the stack trace is printed and the user
                                                // is told by toast. The completion callback is
                                                // empty.
                                                it.printStackTrace()
                                                toast("安装包下载失败")
                                            }, {

                                            })
                                }
                            }
                        }
                        // This runs right after the permission request is subscribed, before any
                        // grant or download result arrives.
                        dialog.dismiss()
                    }
            RxView.clicks(dialog.findViewById<ImageButton>(R.id.update_close_button)).throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { dialog.dismiss() }
            dialog.show()
        }
    }

}
