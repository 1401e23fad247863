/*
 * Runs corelib components against stubs/server: WebViewActivity loading its page and title, an
 * upload followed by downloading the same file, a server error shown as a dialog, a denied camera
 * permission answering the file chooser, a string list moving its highlight, and a downloads
 * document that has no path.
 */
package com.melvitia.smartyc.corelib

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.HttpResultHandle
import com.melvitia.smartyc.corelib.http.DownloadHandle
import com.melvitia.smartyc.corelib.http.FileApi
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.corelib.http.UploadResult
import com.melvitia.smartyc.corelib.ext.toPath
import com.melvitia.smartyc.corelib.widget.CommonStringItemBinder
import com.tbruyelle.rxpermissions2.RxPermissions
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CorelibJobsTest : BackendTest() {
    /**
     * Created on each call from FileApiService.retrofit, which startBackend rebuilt on the
     * server's base URL.
     */
    private fun api() = FileApiService.retrofit.create(FileApi::class.java)

    /**
     * The part uses the name as both its form field and its file name.
     */
    private fun filePart(name: String, bytes: ByteArray) = listOf(MultipartBody.Part.createFormData(name, name,
            RequestBody.create(MediaType.parse("multipart/form-data"), bytes)))

    /**
     * setup() takes the activity through create, start and resume with the URL and title extras.
     */
    private fun openWebView(url: String, title: String) = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent().putExtra(WebViewActivity.URL_KEY, url).putExtra(WebViewActivity.TITLE, title)).setup().get()

    @Test
    fun webViewActivityOpensTheGivenPageWithItsTitle() {
        val url = server.baseUrl() + "files/none"
        val activity = openWebView(url, "办事指南")
        val webView = activity.findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The title is checked after the page-finished callback is run by hand.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals("办事指南", activity.toolBar!!.title)
    }

    @Test
    fun uploadsAFileAndDownloadsItBack() {
        val bytes = "留言附件".toByteArray()
        // blockingFirst waits for the upload's answer; the first result's url is the address the
        // download uses.
        val uploaded = api().upload("forum-note", filePart("note.txt", bytes))
                .compose(HttpResultHandle.handle()).blockingFirst()
        val saved = File.createTempFile("download", ".txt")
        // DownloadHandle writes the body to the given path and emits that path.
        val path = api().download(uploaded[0].url!!).compose(DownloadHandle.handle(saved.path)).blockingFirst()
        assertEquals(saved.path, path)
        assertArrayEquals(bytes, saved.readBytes())
    }

    private fun failUpload(part: List<MultipartBody.Part>): WebViewActivity {
        val activity = openWebView(server.baseUrl() + "files/none", "")
        val data = StatusLiveData<List<UploadResult>>()
        // The observer is tied to the activity so that a failure has a screen to show its dialog
        // on.
        data.observe(activity, object : HandleObserver<List<UploadResult>>() {
            override fun onChanged(t: List<UploadResult>?) {}
        })
        api().upload("forum-note", part).compose(HttpResultHandle.handle()).subscribe(Repository().RxObserver(data))
        // Runs the main looper so the observer receives what RxObserver posted.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun aServerErrorReachesHttpErrorHandleAndShowsItsMessage() {
        // The part carries only text and no file, so the server refuses the upload and its message
        // is shown in a dialog.
        val dialog = dialogAfter("请求中没有文件") { failUpload(listOf(MultipartBody.Part.createFormData("note", "text only"))) }
        assertTrue(dialog.isShowing)
    }

    @Test
    fun aDeniedPermissionAnswersThePagesFileChooserWithNoFile() {
        val activity = openWebView(server.baseUrl() + "files/none", "")
        val webView = activity.findViewById<WebView>(R.id.web_view)
        var chosen: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { chosen = it }, params)
        // Taps the first entry of the chooser's list, which leads to the camera permission
        // request.
        shownDialog<AlertDialog>().listView.performItemClick(null, 0, 0)
        // RxPermissions asks through a fragment added by tag, which appears only after the looper
        // runs.
        val ask = waitFor { activity.supportFragmentManager.findFragmentByTag("RxPermissions") as RxPermissions.RequestFragment? }!!
        ask.onRequestPermissionsResult(42, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refused permission answers the page with an empty array instead of leaving the
        // callback unanswered.
        assertEquals(0, chosen!!.size)
    }

    @Test
    fun aCheckableStringListMovesItsHighlightToTheTappedRow() {
        val activity = openWebView(server.baseUrl() + "files/none", "")
        // A no-op itemCheck is set; tapping the second row must still move selectedPosition to 1.
        val binder = CommonStringItemBinder().apply { itemCheck = { _, _ -> } }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = MultiTypeAdapter(listOf("甲", "乙")).apply { register(String::class.java, binder) }
        }
        activity.setContentView(list)
        // The view holder exists only after the list has been laid out, so it is waited for.
        waitFor { list.findViewHolderForAdapterPosition(1) }!!.itemView.performClick()
        waitFor { binder.selectedPosition.takeIf { it == 1 } }!!
        val primary = activity.resources.getColor(R.color.colorPrimary)
        // The highlight is checked by waiting until the tapped row's text color becomes
        // colorPrimary.
        assertEquals(primary, waitFor { (list.findViewHolderForAdapterPosition(1)!!.itemView as TextView).currentTextColor.takeIf { it == primary } })
    }

    @Test
    fun aDownloadsDocumentWithoutARowIdHasNoPath() {
        val app = RuntimeEnvironment.getApplication()
        val authority = "com.android.providers.downloads.documents"
        // Registering a provider with this authority lets DocumentsContract treat the URI as a
        // document URI.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
                ResolveInfo().apply { providerInfo = ProviderInfo().apply { this.authority = authority; packageName = "downloads"; name = "Docs" } })
        // The document id starts with "raw:" instead of being a numeric row id, so toPath gives
        // null.
        val uri = DocumentsContract.buildDocumentUri(authority, "raw:/storage/emulated/0/Download/a.pdf")
        assertNull(uri.toPath(app))
    }
}
