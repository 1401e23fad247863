/*
 * Hosts the message screen: it inflates the layout, places a MessageFragment in the content
 * container on first creation only, and closes the screen when the back button is tapped. The
 * back-button subscription is passed to the inherited composite disposable.
 */
package com.melvitia.smartyc.gz.message.activity

import android.os.Bundle
import android.widget.ImageButton
import com.jakewharton.rxbinding2.view.RxView
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.message.fragment.MessageFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MessageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        // Allowing state loss keeps the commit from throwing if the state was already saved; a
        // recreated screen keeps the restored fragment.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.message_content_layout, MessageFragment()).commitAllowingStateLoss()

        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // calls finish once.
        val disposable = RxView.clicks(findViewById<ImageButton>(R.id.back_button))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                finish()
            }
        addToCompositeDisposable(disposable)
    }
}
