/*
 * Collects String and Int extensions for the UI: toasts, dialogs, dial and install intents,
 * HTML-entity and video-markup rewriting, MD5 hex hashing, masking of numbers and names, and
 * colouring a substring. An Int receiver is treated as a string resource id; it is resolved to
 * text and then passed to the String form. Toasts read App.context, so it must be set before one
 * is shown. Plain top-level functions at the end forward to the extensions, and JvmName gives some
 * of them distinct JVM names.
 */
package com.melvitia.smartyc.corelib.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.os.toast
import com.melvitia.smartyc.corelib.R
import com.melvitia.smartyc.corelib.widget.CommonDialog
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Passes App.context to the corelib toast helper, so no Activity is needed.
 */
fun String.toast(duration: Int = Toast.LENGTH_SHORT) {
    toast(App.context, this, duration)
}

fun String.successToast(duration: Int = Toast.LENGTH_SHORT) {
    val toast = Toast(App.context)
    // The view is inflated with a null parent, and the text is placed in toast_text_view.
    val view = LayoutInflater.from(App.context).inflate(R.layout.layout_success_toast, null, false)
    val toastText = view.findViewById<TextView>(R.id.toast_text_view)
    toastText.text = this
    toast.view = view
    toast.duration = duration
    // Centres the toast instead of using the default toast position.
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

fun Int.toast(duration: Int = Toast.LENGTH_SHORT) {
    toast(App.context, this, duration)
}

fun Int.successToast(duration: Int = Toast.LENGTH_SHORT) {
    // Resolves the resource id through App.context, then shows the custom success toast.
    App.context.getString(this).successToast(duration)
}

fun String.dialog(context: Context) {
    CommonDialog(CommonDialog.Type.COMMON, context)
            .setTitle(this)
            .show()
}

fun Int.dialog(context: Context) {
    // Resolves the resource id with the given context before showing the common dialog.
    context.getString(this).dialog(context)
}

fun String.errorDialog(context: Context) {
    CommonDialog(CommonDialog.Type.ERROR, context)
            .setTitle(this)
            .show()
}

fun Int.errorDialog(context: Context) {
    context.getString(this).errorDialog(context)
}

fun String.call(context: Context) {
    val intent = Intent(Intent.ACTION_DIAL).apply {
        // The receiver goes verbatim after tel:, and ACTION_DIAL only opens the dialer with the
        // number filled in.
        data = Uri.parse("tel:${this@call}")
    }
    context.startActivity(intent)
}

fun String?.replaceHtml(): String {
    // Replacements run in order, so -; first becomes & and can then form an entity, e.g. -;lt;
    // becomes &lt; and then <. Quoted 640, 498, 550 and 400 are rewritten to 350 or 272 anywhere
    // in the text. A null receiver gives an empty string.
    return this?.replace("-;", "&")
            ?.replace("&amp;", "&")
            ?.replace("&lt;", "<")
            ?.replace("&gt;", ">")
            ?.replace("&quot;", "\"")
            ?.replace("&percent;", "%")
            ?.replace("&equal;", "=")
            ?.replace("&cl;", "#")
            ?.replace("embed", "video")
            ?.replace("type\\=\"video\\/x\\-ms\\-asf\\-plugin\"", "controls preload")
            ?.replace("autostart\\=\"true\"", "")
            ?.replace("autostart\\=\"false\"", "")
            ?.replace("loop\\=\"false\"", "style\\=\"clear\\:both\\;display\\:block\\;margin\\:auto\"")
            ?.replace("loop\\=\"true\"", "style\\=\"clear\\:both\\;display\\:block\\;margin\\:auto\"")
            ?.replace("\"640\"", "\"350\"")
            ?.replace("\"498\"", "\"272\"")
            ?.replace("\"550\"", "\"350\"")
            ?.replace("\"400\"", "\"272\"") ?: ""
}

fun String.addSpacing(): String {
    // Puts a space between each pair of characters, e.g. abc becomes a b c; an empty string stays
    // empty.
    return TextUtils.join(" ", this.toCharArray().toMutableList())
}

fun String.install(context: Activity) {
    val intent = Intent(Intent.ACTION_VIEW)
    // From Android N a file uri can't be handed to another app, so the path goes through
    // FileProvider with this authority, which must match a manifest-declared provider.
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context, "com.atputian.ycpublicservice.gz.fileprovider", File(this))
    } else {
        Uri.fromFile(File(this))
    }
    // The read-grant flag lets the installer open the content uri.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    context.startActivity(intent)
}

fun String.md5(): String {
    try {
        val instance = MessageDigest.getInstance("MD5")
        // Kotlin's toByteArray encodes the receiver as UTF-8 before hashing.
        val digest = instance.digest(this.toByteArray())
        val sb = StringBuffer()
        for (b in digest) {
            // Masking undoes sign extension to give 0..255. One-digit values get a leading zero,
            // e.g. 10 becomes 0a, so the 16 bytes give 32 characters.
            val i = b.toInt() and 0xff
            var hexString = Integer.toHexString(i)
            if (hexString.length < 2) {
                hexString = "0$hexString"
            }
            sb.append(hexString)
        }
        return sb.toString()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    // Reached only when MD5 is unavailable.
    return ""
}

fun String.hidePhone(): String {
    // Only 11-character strings are masked, with indexes 3 to 6 starred, e.g. 12345678901 becomes
    // 123****8901.
    return if (this.length != 11) this
    else replaceRange(3, 7, "*".times(4))
}

/**
 * Only 18-character strings are masked: indexes 3 to 14 become 12 stars, keeping the first three
 * and last three characters.
 */
fun String.hideCertNo() = if (this.length != 18) this
else replaceRange(3, 15, "*".times(12))

/**
 * Zero or a negative count gives an empty string, since repeat then runs no iterations.
 */
fun String.times(times: Int): String {
    val newString = StringBuilder()
    repeat(times) {
        newString.append(this)
    }
    return newString.toString()
}

/**
 * Keeps the first character and stars the rest, e.g. abc becomes a**.
 */
fun String.hideName() = replaceRange(1, this.length, "*".times(this.length - 1))

fun String.getChineseNum(): String {
    // Non-numeric input becomes 0, which has no mapping and returns "0". Only 1 to 12 map to
    // numerals; other numbers return their digits.
    val num = toIntOrNull() ?: 0
    when (num) {
        1 -> return "一"
        2 -> return "二"
        3 -> return "三"
        4 -> return "四"
        5 -> return "五"
        6 -> return "六"
        7 -> return "七"
        8 -> return "八"
        9 -> return "九"
        10 -> return "十"
        11 -> return "十一"
        12 -> return "十二"
        else -> return num.toString()
    }
}

fun String.andColor(subString: String): SpannableString {
    return if (contains(subString)) {
        val spannable = SpannableString(this)
        // Exactly two parts means a single occurrence, and only then is it coloured, starting
        // after the text before it. E.g. 共3条 with 3 colours index 1 to 2.
        val split = split(subString)
        if (split.size == 2) {
            spannable.setSpan(ForegroundColorSpan(
                    ResourcesCompat.getColor(App.context.resources, R.color.colorPrimary, null)),
                    split.first().length, split.first().length + subString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        spannable
    } else {
        SpannableString(this)
    }
}

// The plain-function forms the callers use for the extensions above.
@JvmName("errorDialogOf") fun errorDialog(message: String, activity: Context) = message.errorDialog(activity)
/**
 * This shares its JVM name with the String overload, and the differing parameter type keeps the
 * two signatures apart.
 */
@JvmName("errorDialogOf") fun errorDialog(resId: Int, activity: Context) = resId.errorDialog(activity)
fun successToast(resId: Int) = resId.successToast()
fun toast(text: String) = text.toast()
@JvmName("installOf") fun install(path: String, context: Activity) = path.install(context)
@JvmName("getChineseNumOf") fun getChineseNum(num: String) = num.getChineseNum()
