/*
 * Base screen that, once a layout is set, links the shared app bar, toolbar title and a throttled
 * back button, and turns on a light status bar on API 23 and up. It also holds one lazily built
 * loading dialog. ProgressStatusObserver shows that dialog when a request starts and hides it on
 * error or completion.
 */
package com.melvitia.smartyc.corelib

import android.os.Build
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.melvitia.smartyc.corelib.http.HandleObserver
import com.melvitia.smartyc.corelib.widget.LoadingProgressBar
import com.melvitia.smartyc.corelib.widget.ToolBar
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

abstract class BaseActivity : com.lijieandroid.corelib.base.BaseActivity() {
    /**
     * First child of the window's content frame, captured in setContentView; null until that runs.
     */
    var contentLayoutView: View? = null
    var appBarLayout:AppBarLayout? = null
    var toolBar: ToolBar? = null

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        appBarLayout=findViewById(R.id.app_bar)
        toolBar=findViewById(R.id.toolbar)
        // Back clicks are throttled to the first in each one-second window, so a double tap calls
        // finish() only once; the subscription is kept through addToCompositeDisposable.
        appBarLayout?.findViewById<TextView>(R.id.app_bar_back)?.let {
            val backClicks = RxView.clicks(it)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe{
                        finish()
                    }
            addToCompositeDisposable(backClicks)
        }
        // allow status bar light
        contentLayoutView = (findViewById(android.R.id.content) as ViewGroup).getChildAt(0)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // The assignment replaces any flags already on the decor view; fitsSystemWindows then
            // pads the layout so it stays clear of the status bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            contentLayoutView?.fitsSystemWindows=true
        }
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // toolBar is null before setContentView or when the layout has no toolbar, and then only
        // the window title changes.
        toolBar?.setTitle(title)
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        toolBar?.setTitle(titleId)
    }

    /**
     * An inner class, so each observer drives its own activity's dialog; the default text is read
     * from resources when the observer is built.
     */
    abstract inner class ProgressStatusObserver<T>(val cancelable: Boolean = false,
                                                   val progressText: String = getString(R.string.loading)) : HandleObserver<T>() {

        override fun onStart() {
            super.onStart()
            showProgressBar(cancelable, progressText)
        }

        override fun onError(error: Throwable) {
            super.onError(error)
            hideProgressBar()
        }

        override fun onComplete() {
            super.onComplete()
            hideProgressBar()
        }
    }

    private val progressDialog: LoadingProgressBar by lazy { LoadingProgressBar(this)}

    fun showProgressBar(cancelable: Boolean = false, text: String = getString(R.string.loading)) {
        progressDialog.setCancelable(cancelable)
        progressDialog.setText(text)
        // Cancelable and text update even while the dialog is showing, and show() runs only when
        // it is hidden. Overlapping requests therefore share one dialog, and the first one to
        // finish hides it.
        if(!progressDialog.isShowing)
            progressDialog.show()
    }

    fun hideProgressBar() {
        progressDialog.dismiss()
    }
}
