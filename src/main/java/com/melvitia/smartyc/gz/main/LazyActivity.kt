package com.melvitia.smartyc.gz.main

import android.arch.lifecycle.ViewModelProviders
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebView

import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.main.bean.LazyResult
import com.melvitia.smartyc.gz.main.model.LazyViewModel
import com.melvitia.smartyc.gz.main.repository.ILazyRepository
import com.melvitia.smartyc.gz.main.repository.LazyRepository

class LazyActivity : WebViewActivity() {

    private val lazyViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(ILazyRepository::class.java, LazyRepository())).get(
            LazyViewModel::class.java
        )
    }

    private var cookie: List<String>? = null
    private var cookieHost: String? = null
    private val urlList: MutableList<String> = mutableListOf()

    /**
     * Only the host is compared, ignoring case. A url without a host never matches, so it never
     * gets the cookie.
     */
    private fun isCookieHost(url: String): Boolean {
        val host = Uri.parse(url).host ?: return false
        return host.equals(cookieHost, ignoreCase = true)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("懒人福")

        lazyViewModel.lazyData.observe(this, object : ProgressStatusObserver<LazyResult>() {
            override fun onChanged(t: LazyResult?) {
                t ?: return
                val url = t.url ?: return
                // The host of the delivered url decides which later pages get the cookie.
                cookieHost = Uri.parse(url).host
                if (!t.cookie.orEmpty().isEmpty()) {
                    // The cookie entries are set one by one (setCookie takes a single cookie) on
                    // the delivered url only after older cookies are cleared.
                    cookie = t.cookie.orEmpty()
                    CookieManager.getInstance().removeAllCookie()
                    cookie?.forEach { CookieManager.getInstance().setCookie(url, it) }
                }
                urlList.add(url)
                findViewById<WebView>(R.id.web_view).loadUrl(url)
            }
        })

        lazyViewModel.getLazyInfo()
    }

    // The page is loaded once the view model delivers its url and cookies.
    override fun onLoadUrl(url: String) {

    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Cookies are cleared on every navigation and put back only for urls on the cookie host.
        CookieManager.getInstance().removeAllCookie()
        // A login redirect goes back to the previous page with the saved cookie instead.
        return if (url.contains("login")) {
            // The last entry is the page that led to the login. It is dropped, and the page before
            // it is reloaded. Returning true keeps the WebView off the login url. Without a page
            // before it, the login page loads.
            urlList.removeLastOrNull()
            val lastUrl = urlList.lastOrNull() ?: return false
            if (isCookieHost(lastUrl)) {
                cookie?.forEach { CookieManager.getInstance().setCookie(lastUrl, it) }
            }
            view.loadUrl(lastUrl)
            true
        } else {
            if (isCookieHost(url)) {
                cookie?.forEach { CookieManager.getInstance().setCookie(url, it) }
            }
            urlList.add(url)
            super.shouldOverrideUrlLoading(view, url)
        }
    }
}
