/*
 * Lets the user search services by keyword and shows the matching Service items in a
 * RecyclerLayout. There are two triggers: each non-empty edit of the search field, and the
 * keyboard's search action. Both get the Retrofit Api from ApiService.retrofitServiceCache while
 * holding a lock on that map. Both also dispose the request held in searchDisposable before
 * storing a new one, so only the latest keyword's answer reaches the list. The back button closes
 * the screen, and any further taps within a second of one are dropped.
 */
package com.melvitia.smartyc.gz.service.activity

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.lijieandroid.corelib.widget.RecyclerLayout
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.main.bean.Service
import com.melvitia.smartyc.gz.service.adapter.ServiceSearchItemBinder
import com.melvitia.smartyc.gz.service.bean.ServiceSearchRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ServiceSearchActivity : BaseActivity() {
    // The search in flight; a newer one cancels it, so an older answer can't replace the newer one's.
    private var searchDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_search)
        // throttleFirst passes the first tap and drops the rest for one second, so a quick double
        // tap calls finish() once.
        addToCompositeDisposable(RxView.clicks(findViewById<ImageButton>(R.id.back_button))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() })
        findViewById<RecyclerLayout>(R.id.service_search_recycler_layout).register(Service::class.java, ServiceSearchItemBinder())
        // Results here come only from searches, so the refresh layout is put in pure scroll mode
        // instead of loading on pull.
        findViewById<RecyclerLayout>(R.id.service_search_recycler_layout).refreshLayout.setEnablePureScrollMode(true)
        // Every edit fires, with no debounce. Each edit that leaves text sends a request. Clearing
        // the field sends nothing and leaves the last results on screen.
        RxTextView.textChanges(findViewById<EditText>(R.id.search_edit_text)).subscribe { charSequence ->
            if (charSequence.isNotEmpty()) {
                // Reuse the cached Retrofit service, creating and caching it on first use
                val api = synchronized(ApiService.retrofitServiceCache) {
                    // The cache is keyed by the interface's class name. The create-and-store runs
                    // inside the lock, so two callers cannot each create their own Api.
                    if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                        val service = ApiService.retrofit.create(Api::class.java)
                        ApiService.retrofitServiceCache[Api::class.java.name] = service
                        service
                    } else {
                        ApiService.retrofitServiceCache[Api::class.java.name] as Api
                    }
                }
                // For example, typing "ab" right after "a" disposes the "a" request, so a late "a"
                // answer is never shown.
                searchDisposable?.dispose()
                // The error and completion handlers are empty, so a failed search leaves the
                // current list as it is.
                searchDisposable = api.getServicesByKeyWord(ServiceSearchRequest(charSequence.toString()))
                        .toMain(Schedulers.io())
                        .compose(HttpResultHandle.handle())
                        .subscribe({ services ->
                            findViewById<RecyclerLayout>(R.id.service_search_recycler_layout).setItems(services!!.toMutableList())
                        }, { }) { }
            }
        }

        // This handles the keyboard's search key, for a user who submits instead of waiting on the
        // per-edit search above.
        findViewById<EditText>(R.id.search_edit_text).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                val query = findViewById<EditText>(R.id.search_edit_text).text
                // With an empty field the keyboard is still hidden, but no request is made and the
                // list is kept.
                if (query.isNotEmpty()) {
                    // Reuse the cached Retrofit service, creating and caching it on first use
                    val api = synchronized(ApiService.retrofitServiceCache) {
                        if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                            val service = ApiService.retrofit.create(Api::class.java)
                            ApiService.retrofitServiceCache[Api::class.java.name] = service
                            service
                        } else {
                            ApiService.retrofitServiceCache[Api::class.java.name] as Api
                        }
                    }
                    searchDisposable?.dispose()
                    // The query is read from the field again here, which gives the same text as
                    // query at this point.
                    searchDisposable = api.getServicesByKeyWord(ServiceSearchRequest(findViewById<EditText>(R.id.search_edit_text).text.toString()))
                            .toMain(Schedulers.io())
                            .compose(HttpResultHandle.handle())
                            .subscribe({ services ->
                                val layout = findViewById<RecyclerLayout>(R.id.service_search_recycler_layout)
                                layout.setItems(services!!.toMutableList())
                            }, { }) { }
                }

            }
            // Returning false leaves the action unconsumed, so the EditText's default handling
            // still runs after this listener.
            false
        }
    }
}
