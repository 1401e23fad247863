/*
 * Declares one Retrofit call that POSTs id and communicatePwd as URL query parameters to a
 * caller-given URL, defaulting to Setting.verifaceTokenUrl, and emits a VerifiedResult carrying a
 * String.
 */
package com.melvitia.smartyc.zw.http

import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.zw.verified.bean.VerifiedResult

import io.reactivex.Observable

import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface VerifiedApi {

    @Headers("Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
    @POST
    fun getToken(@Url url: String = Setting.verifaceTokenUrl,
                 @Query("id") id: Long,
                 @Query("communicatePwd") communicatePwd: String): Observable<VerifiedResult<String>>
}
