/*
 * Turns each repository call into an Rx chain: the request from ZwApi, VerifiedApi or FileApi is
 * scheduled with toMain(Schedulers.io()), its reply goes through HttpResultHandle.handle(), and an
 * RxObserver delivers the result to the given StatusLiveData. userVerified is the only call that
 * chains two requests, with an optional image upload feeding the save.
 */
package com.melvitia.smartyc.zw.verified.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.http.FileApi
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.zw.YHT_API_SECRET
import com.melvitia.smartyc.zw.YHT_APP_ID
import com.melvitia.smartyc.zw.http.VerifiedApi
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest
import com.melvitia.smartyc.zw.web.Verified
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class VerifiedRepository : Repository(), IVerifiedRepository {

    companion object {
        /**
         * Upload bucket of the verification images (corelib FileApi, api/file/{bucket}).
         */
        const val IMAGE_BUCKET = "ocr"
    }

    // Reuse the cached Retrofit service, creating it on first use
    private val zwApi: ZwApi
        get() = ApiService.api()

    // VerifiedApi calls an absolute url, so the shared retrofit serves it as well
    private val verifiedApi: VerifiedApi
        get() = ApiService.api()

    /**
     * Fetched from FileApiService on every access, apart from the ApiService that the other two
     * use.
     */
    private val fileApi: FileApi
        get() = FileApiService.api()

    override fun getToken(tokenData: StatusLiveData<String>) {
        // The app id and the secret go out as the id and communicatePwd parameters.
        verifiedApi
            .getToken(id = YHT_APP_ID, communicatePwd = YHT_API_SECRET)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(tokenData))
    }

    override fun verifiedInput(name: String, idCard: String, userItemId: String?, busProId: String?,
                               verifiedInputData: StatusLiveData<Verified>) {
        zwApi
            .verifiedInput(name, idCard, userItemId, busProId)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(verifiedInputData))
    }

    override fun getVerified(idCard: String, name: String, userItemId: String?, busProId: String?,
                             verifiedData: StatusLiveData<Verified>) {
        zwApi
            .verified(idCard, name, userItemId, busProId)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(verifiedData))
    }

    override fun verifiedUpdate(verified: Verified, updateData: StatusLiveData<Any>) {
        zwApi
            .verifiedUpdate(verified)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(updateData))
    }

    /**
     * With images, they are uploaded first and the url of the first one becomes facePath.
     */
    override fun userVerified(idImageList: List<String>, userVerifiedRequest: UserVerifiedRequest,
                              userVerifiedData: StatusLiveData<Any>) {
        // With an empty list the upload is skipped and the request is sent unchanged.
        val request: Observable<UserVerifiedRequest> = if (idImageList.isEmpty()) {
            Observable.just(userVerifiedRequest)
        } else {
            // All files go into one multipart form, with one part for each path.
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            for (path in idImageList) {
                val file = File(path)
                // Each part is keyed by the file's own name.
                builder.addFormDataPart(file.name, file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file))
            }
            // Files go to the ocr bucket; the handled reply is a list, and only the url of its
            // first entry is used.
            fileApi
                .upload(IMAGE_BUCKET, builder.build().parts())
                .compose(HttpResultHandle.handle())
                .map { uploaded ->
                    userVerifiedRequest.apply {
                        // apply changes the caller's request object itself, and an empty upload
                        // result keeps the old facePath; for example, three images give three
                        // uploaded parts, but only the first url is kept.
                        facePath = uploaded.firstOrNull()?.url ?: facePath
                    }
                }
        }
        // flatMap makes the save wait for the upload result, and an upload error ends the chain
        // before any save is sent.
        request
            .flatMap { zwApi.userVerified(it).compose(HttpResultHandle.handle()) }
            .toMain(Schedulers.io())
            .subscribe(RxObserver(userVerifiedData))
    }
}
