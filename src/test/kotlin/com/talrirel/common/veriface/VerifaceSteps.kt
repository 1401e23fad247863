/*
 * Robolectric test steps that walk the verification screens the way a user would. started() takes
 * the next activity that a parent launched for a result and builds it from that intent, and
 * Started.back() returns the child's result to the parent. scanAndCheck chains these steps, so
 * each started() has to come after the click that launched its activity.
 */
package com.talrirel.common.veriface

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melvitia.smartyc.corelib.waitFor
import com.talrirel.common.veriface.idcard.FrontSideFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the activity [parent] asked for (for a result) as Android would; [back] hands its result to [parent]. */
class Started<T : Activity>(val parent: Activity, val request: org.robolectric.shadows.ShadowActivity.IntentForResult, val activity: T) {
    /**
     * Call this only after the child has set its result. It sends the child's current code and
     * intent, matched to the parent's request by that request's intent.
     */
    fun back() = shadowOf(parent).receiveResult(request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
}

@Suppress("UNCHECKED_CAST")
fun <T : Activity> started(parent: Activity): Started<T> {
    // This throws AssertionError when waitFor returns null, meaning no start for a result was
    // recorded on the parent.
    val request = waitFor { shadowOf(parent).nextStartedActivityForResult } ?: throw AssertionError("nothing started")
    // The class comes from the intent's explicit component. The cast is unchecked, so a wrong T
    // fails only where the activity is used.
    val activity = Robolectric.buildActivity(Class.forName(request.intent.component!!.className) as Class<T>, request.intent).setup().get()
    return Started(parent, request, activity)
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/**
 * On the ID-card screen: scans a card whose name and number are typed into the scanner, passes liveness with
 * [livenessId], and returns the result screen once the server's answer shows (R.id.tv_result's text).
 */
fun scanAndCheck(idCard: IdCardActivityVeriface, name: String, number: String, livenessId: String): Pair<Started<IdCardResultActivityVeriface>, String> {
    // Granted up front so that the camera and storage permission checks pass.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    idCard.click(R.id.scan_id_card)
    val scan = started<Activity>(idCard)
    scan.activity.type(R.id.scan_name, name)
    scan.activity.type(R.id.scan_number, number)
    scan.activity.click(R.id.scan_ok)
    scan.back()
    val result = started<IdCardResultActivityVeriface>(idCard)
    // The front-side fragment shows up after the result screen does, so its view is awaited before
    // the click.
    waitFor { result.activity.fragmentManager.findFragmentByTag(FrontSideFragment.TAG)?.view }!!.findViewById<View>(R.id.front_side_next).performClick()
    val liveness = started<Activity>(result.activity)
    liveness.activity.type(R.id.liveness_id, livenessId)
    liveness.activity.click(R.id.liveness_done)
    liveness.back()
    val shown = waitFor { result.activity.fragmentManager.findFragmentByTag(ResultFragment.TAG)?.view }!!
    return result to shown.findViewById<TextView>(R.id.tv_result).text.toString()
}
