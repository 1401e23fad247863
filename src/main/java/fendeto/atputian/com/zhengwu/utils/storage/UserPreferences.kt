/*
 * Saves the status bar notification config as a JSON string under one key and rebuilds it from
 * that string. An entrance activity is stored by class name and loaded again by reflection, and a
 * missing sound is stored as JSON null. A saved string that cannot be parsed, or whose class
 * cannot be loaded, reads back as null.
 */
package fendeto.atputian.com.zhengwu.utils.storage

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.lijieandroid.corelib.App
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * NIM user settings kept in preferences. The status bar notification config is stored as JSON.
 */
object UserPreferences {
    private const val PREF_NAME = "nim_user_preferences"
    private const val KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG"

    /**
     * Looked up from App.context on each access, so nothing is read before first use.
     */
    private val prefs: SharedPreferences
        get() = App.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /** The saved config, or null when none is saved or it cannot be read. */
    fun getStatusConfig(): StatusBarNotificationConfig? {
        // Nothing saved yet returns null without parsing.
        val json = prefs.getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null) ?: return null
        return try {
            val obj = JSONObject(json)
            StatusBarNotificationConfig().apply {
                val entrance = obj.optString("notificationEntrance")
                // "" stands for no entrance; any other name must load and be an Activity subclass,
                // otherwise a ClassNotFoundException or ClassCastException is caught below.
                notificationEntrance = if (entrance.isEmpty()) null
                else Class.forName(entrance).asSubclass(Activity::class.java)
                // A missing field gives 0.
                notificationSmallIconId = obj.optInt("notificationSmallIconId")
                // isNull is true both for a missing field and for JSON null, so either one gives a
                // null sound.
                notificationSound = if (obj.isNull("notificationSound")) null else obj.optString("notificationSound")
            }
        } catch (e: JSONException) {
            null
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: ClassCastException) {
            null
        }
    }

    fun setStatusConfig(config: StatusBarNotificationConfig) {
        val obj = JSONObject()
        // A null entrance is written as "", which getStatusConfig reads back as null.
        obj.put("notificationEntrance", config.notificationEntrance?.name ?: "")
        obj.put("notificationSmallIconId", config.notificationSmallIconId)
        // JSONObject.NULL keeps the key present, so getStatusConfig's isNull check returns a null
        // sound.
        obj.put("notificationSound", config.notificationSound ?: JSONObject.NULL)
        prefs.edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, obj.toString()).apply()
    }
}
