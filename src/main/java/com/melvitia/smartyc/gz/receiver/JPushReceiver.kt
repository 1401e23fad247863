/*
 * When a user taps a JPush notification, this receiver opens HandleDetailsActivity. The activity
 * gets the business progress id from the push's JSON extra. onReceive ignores every other action,
 * and openMsg parses the extra with Gson and builds the launch intent.
 */
package com.melvitia.smartyc.gz.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson
import com.lijieandroid.corelib.os.bundleOf
import com.melvitia.smartyc.gz.bean.JpushExtras
import com.melvitia.smartyc.zw.inquiries.activity.HandleDetailsActivity

class JPushReceiver : BroadcastReceiver() {
    private lateinit var notificationManager: NotificationManager
    override fun onReceive(context: Context, intent: Intent) {
        // The manager is fetched only on the first broadcast this receiver instance handles.
        if (!this::notificationManager.isInitialized) {
            notificationManager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val bundle = intent.extras
        // Only the opened-notification action is handled; any other action falls through and does
        // nothing.
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
            openMsg(context, bundle)
        }
    }

    private fun openMsg(context: Context, bundle: Bundle?) {
        // A push without the extra opens nothing.
        val extras = bundle?.getString("cn.jpush.android.EXTRA") ?: return
        // Gson throws on malformed JSON here, which ends the broadcast. The parsed id is stored
        // under business_id_key for the activity to read.
        val detailsBundle = bundleOf("business_id_key" to Gson().fromJson<JpushExtras>(extras, JpushExtras::class.java).userBusinessProgressId)

        val intent = Intent(context, HandleDetailsActivity::class.java)
        // A receiver's context has no task of its own to start the activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (detailsBundle != null) {
            intent.putExtras(detailsBundle)
        }
        context.startActivity(intent)
    }
}
