/*
 * Builds the live video screen: two fixed tiles and a list loaded from ZwApi.getVideo. The
 * progress bar is shown before the request and hidden on success, error or completion. On success
 * the response replaces list and is pushed into VideoAdapter. Both tiles and the list rows open
 * VideoNow2Activity, using the same URL_TAG and IMG_TAG extra keys.
 */
package com.melvitia.smartyc.zw.videoNow

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.RelativeLayout

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.zw.R
import com.melvitia.smartyc.zw.http.ZwApi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class VideoListActivity : BaseActivity() {
    /**
     * This stays null until the end of onCreate, so adapter?.update skips any result that arrives
     * earlier.
     */
    var adapter: VideoAdapter? = null
    var url1 = ""
    var url2 = ""
    var list = arrayListOf<VideoData>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        title = "现场视频"
        showProgressBar()
        // Reuse the cached Retrofit service, or create and cache it
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            // Holding the lock on the shared cache map stops two threads from each creating and
            // storing their own service.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        // The success branch casts the handled result to ArrayList<VideoData> and replaces list.
        // All three branches hide the progress bar, so it never stays visible after the stream
        // ends.
        zwApi.getVideo().toMain(Schedulers.io()).compose(HttpResultHandle.handle()).subscribe({
            hideProgressBar()
            list = it as ArrayList<VideoData>
            adapter?.update(list)
        }, {
            hideProgressBar()
        }, {
            hideProgressBar()
        })

        val shiping1= this.findViewById<RelativeLayout>(R.id.rl_shiping1)
        // throttleFirst keeps only the first click in each one-second window, so a double tap
        // starts the activity once.
        RxView.clicks(shiping1).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe{
            // Unlike the adapter, which passes the picture string, IMG_TAG here is an Int drawable
            // resource id.
            val bundle = bundleOf(
                    "URL_TAG" to url1,
                    "IMG_TAG" to R.drawable.loading_shiping_1
            )
            val intent = Intent(this, VideoNow2Activity::class.java)
            bundle?.let { intent.putExtras(it) }
            startActivity(intent)
        }

        val shiping2= this.findViewById<RelativeLayout>(R.id.rl_shiping2)
        RxView.clicks(shiping2).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe{
            val bundle = bundleOf(
                    "URL_TAG" to url2,
                    "IMG_TAG" to R.drawable.loading_shiping_2
            )
            val intent = Intent(this, VideoNow2Activity::class.java)
            bundle?.let { intent.putExtras(it) }
            startActivity(intent)
        }

        // The adapter starts with the empty list and receives the downloaded one through update.
        adapter = VideoAdapter(this, list)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
    }
}
