/*
 * Shows the static "about us" screen by inflating its layout and setting the title once the
 * activity is created.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.os.Bundle

import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R

/**
 * 关于我们页面。
 */
class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        title = "关于我们"
    }
}
