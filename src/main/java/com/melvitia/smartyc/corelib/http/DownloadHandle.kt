/*
 * Supplies an Rx transformer that writes each downloaded response body to a local file and emits
 * that file's path. Any read or write failure becomes an error signal instead of being thrown.
 */
package com.melvitia.smartyc.corelib.http

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import okhttp3.ResponseBody
import java.io.FileOutputStream

/**
 *文件下载处理
 */
object DownloadHandle {

    /**
     * 将请求的数据写入到本地
     * @param path 存放路径
     */
    fun handle(path: String): ObservableTransformer<ResponseBody, String> {
        return ObservableTransformer { upstream ->
            upstream.flatMap { responseBody ->
                try {
                    // use closes both streams even on failure. FileOutputStream truncates any
                    // existing file at path, and the copy runs on whichever thread emits the body.
                    responseBody.byteStream().buffered().use { input ->
                        FileOutputStream(path).buffered().use { output ->
                            var byte = input.read()
                            while (byte != -1) {
                                output.write(byte)
                                byte = input.read()
                            }
                        }
                    }
                    Observable.just(path)
                } catch (e: Throwable) {
                    Observable.error<String>(e)
                }
            }
        }
    }
}
