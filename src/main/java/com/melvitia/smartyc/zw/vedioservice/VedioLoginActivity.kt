/*
 * An activity that starts the package's launch intent and finishes at once; if the package has no
 * launch intent, it just finishes.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.app.Activity
import android.os.Bundle

/**
 * Entrance of the NIM status bar notifications (see ZwApp): brings the app up through its launcher
 * activity and closes itself.
 */
class VedioLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
