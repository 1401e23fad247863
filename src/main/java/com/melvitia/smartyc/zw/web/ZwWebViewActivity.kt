/*
 * Intercepts web view navigations and turns URLs containing certain markers into native actions:
 * opening other activities, posting RxBus messages or closing this screen. The branches are
 * substring checks tried in order, so the first marker found in a URL wins. The verification
 * branch stores the page's callback URL in a field. When the started activity returns OK,
 * onActivityResult loads that URL into the last view seen. Unmatched URLs return false and load
 * normally.
 */
package com.melvitia.smartyc.zw.web

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.WebViewActivity
import com.melvitia.smartyc.zw.inquiries.activity.HandleDetailsActivity
import com.melvitia.smartyc.zw.inquiries.activity.HandleInquiriesActivity
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity

class ZwWebViewActivity : WebViewActivity() {

    /**
     * Last view passed to shouldOverrideUrlLoading; onActivityResult loads the callback into it.
     */
    private var webView: WebView? = null
    /**
     * Rewritten on each verification URL; it stays null if that URL lacks a callback parameter or
     * fails to parse.
     */
    private var callbackUrl: String? = null

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

        Log.d("Zw_ZwWebViewActivity", url)
        // Saved on every call, whichever branch matches, so a view exists when the verification
        // result arrives.
        webView = view

        when {
            url.contains("ocrhtjcsmrz") -> {
                // A malformed URL makes parse return null, so every value below becomes null and
                // the bundle carries nulls.
                val parse = okhttp3.HttpUrl.parse(url)
                callbackUrl = parse?.queryParameter("callback")
                val idCard = parse?.queryParameter("idCard")
                val name = parse?.queryParameter("idName")
                val userItemId = parse?.queryParameter("userItemId")

                val bundle = bundleOf(
                    "id_card_key" to idCard,
                    "name_key" to name,
                    "user_item_id_key" to userItemId,
                    "from_type_key" to 1
                )

                val intent = Intent(this, VerifiedActivity::class.java)
                intent.putExtras(bundle)
                // Request code 10000 is the one checked in onActivityResult.
                startActivityForResult(intent, 10000)
                return true
            }

            url.contains("backIndex") -> {
                finish()

                return true
            }

            url.contains("toBacklog") -> {

                val bundle = bundleOf("status_key" to 1)
                val intent = Intent(this, HandleInquiriesActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)

                return true
            }

            url.contains("api/free/closeSign") -> {
                val parse = okhttp3.HttpUrl.parse(url)
                val base64 = parse?.queryParameter("imgUrl")

                // A missing or empty imgUrl closes the screen without posting; otherwise code 0 is
                // posted first.
                if (TextUtils.isEmpty(base64)) {
                    finish()
                }else{
                    RxBus.post(Message(0, base64!!))
                    finish()
                }

                return true
            }

            url.contains("showDetail") -> {
                val parse = okhttp3.HttpUrl.parse(url)
                val userBusId = parse?.queryParameter("userBusId")

                // Without userBusId nothing opens, but the URL is still consumed and not loaded.
                if (!userBusId.isNullOrEmpty()) {
                    val bundle = bundleOf(
                        "business_id_key" to userBusId,
                    )
                    val intent = Intent(this, HandleDetailsActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }

                return true
            }

            url.contains("http://zhuanrengong.com") -> {
                finish()
                // Posted after finish() has been requested.
                RxBus.post(Message(7, Message.Empty()))
                return true
            }

            // Only posts code -1; the screen stays open and the URL is not loaded.
            url.contains("gotologin") -> {
                RxBus.post(Message(-1, "登录"))
                return true
            }

            else -> {
                // False hands the URL back to the WebView to load itself.
                return false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other result codes leave the page unchanged.
        if (requestCode == 10000) {
            if (resultCode == Activity.RESULT_OK) {
                callbackUrl?.let {
                    // The callback is loaded only if it parses as an http or https URL.
                    if (okhttp3.HttpUrl.parse(it) != null) {
                        webView?.loadUrl(it)
                    }
                }
            }
        }
    }

}
