/*
 * Declares the Retrofit endpoints for a multipart upload into a named bucket and for downloading a
 * file by URL.
 */
package com.melvitia.smartyc.corelib.http

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileApi {

    @Multipart
    @POST("api/file/{bucket}")
    fun upload(@Path("bucket")bucket:String,
               @Part partList: List<MultipartBody.Part>): Observable<YcResult<List<UploadResult>>>

    /**
     * Streaming leaves the body unbuffered, so a large file can be piped to disk by
     * DownloadHandle.handle.
     */
    @Streaming
    @GET
    fun download(@Url url:String):Observable<ResponseBody>
}
