/*
 * Hosts a single WebView page whose address and optional title come from the launching intent's
 * extras, and bridges the page to the camera, gallery, file picker and microphone permission. When
 * the page asks for a file, the chrome client stores the page's ValueCallback and shows a choice
 * dialog. Each branch then requests runtime permissions and starts an activity for result, and
 * onActivityResult later completes that stored callback. The fileCallback, hasChooser and
 * outputImagePath fields carry this state from the dialog to the result. onResume may reload the
 * page once with the stored access token put into the address.
 */
package com.melvitia.smartyc.corelib

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

open class WebViewActivity : BaseActivity() {
    /**
     * Read lazily from the TITLE extra; null when there are no extras, and then onPageFinished
     * uses the page's own title.
     */
    private val titleName by lazy {
        intent?.extras?.getString(TITLE)
    }
    /**
     * The page's pending file request; every chooser path ends by passing it either the picked
     * Uris or an empty array, so the page always gets an answer.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set when a dialog item is tapped so that the dismiss listener can tell an item choice from a
     * plain cancel.
     */
    private var hasChooser = false
    /**
     * Target file for the camera photo, kept so that onActivityResult can build the Uri it hands
     * back.
     */
    private var outputImagePath: File? = null
    var url: String? = null
    /**
     * Delegated property with an empty-string default; an empty value turns off the token
     * substitution in onResume.
     */
    var accessToken: String by PropertyBySharedPref(default = "")

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        with(findViewById<WebView>(R.id.web_view)) {
            // The cache is disabled and LOAD_NO_CACHE is set, so every load goes to the network;
            // zoom works by gesture because the on-screen controls are hidden.
            settings.apply {
                builtInZoomControls = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportZoom(true)
                displayZoomControls = false
                javaScriptEnabled = true
                domStorageEnabled = true
                setAppCacheEnabled(false)
                allowContentAccess = true
                useWideViewPort = true
                loadWithOverviewMode = true
                cacheMode = WebSettings.LOAD_NO_CACHE
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            }

            webChromeClient = object : WebChromeClient() {
                override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                               fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                    fileCallback = filePathCallback

                    // Below Lollipop the accept list is empty, so isImage is false and the
                    // three-option dialog is shown.
                    val acceptTypes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fileChooserParams.acceptTypes
                    } else {
                        arrayOf()
                    }

                    val images = "image/*"
                    val isImage = acceptTypes.toList().contains(images)

                    // Image requests get two options (camera, gallery) and others get three; the
                    // index `which` picks the branch, so the item order must match the branches
                    // below.
                    AlertDialog.Builder(this@WebViewActivity)
                            .setTitle(if (isImage) "图片选择" else "文件选择")
                            .setItems(if (isImage) arrayOf("拍照", "图库") else arrayOf("拍照", "图库", "文件"), { _, which ->
                                hasChooser = true
                                if (which == 0) {
                                    RxPermissions(this@WebViewActivity)
                                            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe {
                                                if (it) {
                                                    val openCameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                                    // The file name is the current time in milliseconds,
                                                    // so one capture per millisecond gets its own name
                                                    // in the camera folder under DCIM.
                                                    outputImagePath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/", System.currentTimeMillis().toString() + ".jpg")
                                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImagePath))
                                                    } else {
                                                        val contentValues = ContentValues(1)
                                                        contentValues.put(MediaStore.Images.ImageColumns.DATA, outputImagePath?.absolutePath)
                                                        val uri = application.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                                                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                                                    }
                                                    startActivityForResult(openCameraIntent, CAMERA_REQUEST_CODE)
                                                } else fileCallback?.onReceiveValue(arrayOf())
                                            }
                                } else if (which == 1) {
                                    RxPermissions(this@WebViewActivity)
                                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe {
                                                if (it) {
                                                    var intent = Intent(Intent.ACTION_GET_CONTENT)
                                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                                    intent.type = images
                                                    startActivityForResult(Intent.createChooser(intent,
                                                            "Image Chooser"), IMAGE_CHOOSER_REQUEST_CODE)
                                                } else fileCallback?.onReceiveValue(arrayOf())
                                            }
                                } else if (which == 2) {
                                    RxPermissions(this@WebViewActivity)
                                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .subscribe {
                                                if (it) {
                                                    var intent = Intent(Intent.ACTION_GET_CONTENT)
                                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                                    intent.type = "*/*"
                                                    startActivityForResult(Intent.createChooser(intent,
                                                            "File Chooser"), IMAGE_CHOOSER_REQUEST_CODE)
                                                } else fileCallback?.onReceiveValue(arrayOf())
                                            }
                                }
                            })
                            .setOnDismissListener {
                                // This fires on every dismissal, including the one after an item
                                // tap; the flag stops a second, empty answer in that case.
                                if (!hasChooser) {
                                    fileCallback?.onReceiveValue(arrayOf())
                                }
                            }
                            .show()
                    // show() returns at once, so this reset runs before the user taps and prepares
                    // the flag for this dialog.
                    hasChooser = false
                    // Returning true tells the WebView that the app handles the chooser and will
                    // call the callback.
                    return true
                }

                override fun onPermissionRequest(request: PermissionRequest) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only RECORD_AUDIO is asked for, yet once it is granted every resource
                        // the page asked for is granted; on denial the request is left unanswered.
                        RxPermissions(this@WebViewActivity)
                                .request(Manifest.permission.RECORD_AUDIO)
                                .subscribe {
                                    if (it) {
                                        request.grant(request.resources)
                                    }
                                }
                    }
                }
            }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Example: with a TITLE extra of "Help" the bar shows "Help"; with no extra or
                    // an empty one it shows the loaded page's title.
                    this@WebViewActivity.title = if (TextUtils.isEmpty(titleName)) view.title else titleName
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Passes the decision to the activity's open method so subclasses can
                    // intercept navigation.
                    return this@WebViewActivity.shouldOverrideUrlLoading(view, url)
                }
            }
            // With no URL_KEY extra, url stays null and nothing is loaded.
            this@WebViewActivity.url = intent?.extras?.getString(URL_KEY)
            this@WebViewActivity.url?.let {
                onLoadUrl(it)
            }
        }
    }

    /**
     * Open so that subclasses can change how the first address is loaded, for example by adding
     * headers.
     */
    protected open fun onLoadUrl(url: String) {
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing with true removes the disk cache files as well, before the view is destroyed.
        findViewById<WebView>(R.id.web_view)?.clearCache(true)
        findViewById<WebView>(R.id.web_view)?.destroy()
    }

    override fun onBackPressed() {
        // Back moves through the page history first and closes the activity only when no history
        // is left.
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        url?.let {
            // Runs only for news-detail addresses and only when a token exists.
            if (it.contains("newsDetal") && !TextUtils.isEmpty(accessToken)) {
                // News detail pages carry a placeholder that is replaced by the access token
                if (url != null && url!!.contains(NO_TOKEN_VALUE) && !TextUtils.isEmpty(accessToken)) {
                    // After the swap the placeholder is gone, so later resumes skip this block and
                    // do not reload again.
                    url = url!!.replace(NO_TOKEN_VALUE, accessToken)
                    findViewById<WebView>(R.id.web_view).loadUrl(url)
                    findViewById<WebView>(R.id.web_view).reload()
                    // The token is masked in the log line.
                    Log.d("WebView_WebView", url?.replace(accessToken, "***"))
                }
            }
        }
    }

    protected open fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Navigating to this fixed address closes the activity, and returning true stops the
        // WebView from loading it; any other address loads normally.
        if (url.contains("http://cvd.example/goBackIndexN.html")) {
            finish()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The Uri is built from the saved file path, not from the returned intent,
                    // because the camera wrote to the EXTRA_OUTPUT target.
                    val uri = Uri.fromFile(outputImagePath)
                    fileCallback?.onReceiveValue(arrayOf(uri))
                } else {
                    fileCallback?.onReceiveValue(arrayOf())
                }
            }

            IMAGE_CHOOSER_REQUEST_CODE -> {
                // A cancelled pick or a missing intent gives an empty array; otherwise the single
                // Uri in data.data is returned.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    fileCallback?.onReceiveValue(arrayOf<Uri>())
                } else {
                    fileCallback?.onReceiveValue(arrayOf<Uri>(data.data))
                }
            }
        }
    }

    /**
     * Page script can call close to end the hosting activity once this object is added to the
     * WebView as a JavaScript interface.
     */
    class JavaScriptinterface(var activity: WebViewActivity) {
        @JavascriptInterface
        fun close(message: String? = null) {
            Log.d("sss", message)
            activity.finish()
        }
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell camera results from chooser results;
         * URL_KEY and TITLE are the intent extra keys read in onCreate.
         */
        const val IMAGE_CHOOSER_REQUEST_CODE = 0
        const val CAMERA_REQUEST_CODE = 1
        const val URL_KEY = "url_key"
        const val TITLE = "TITLE"
    }
}
