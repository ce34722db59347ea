/*
 * Reads or writes one key in a private SharedPreferences file, choosing the typed getter or setter
 * from the runtime type of the default (get) or the value (put).
 */
package com.nortetor.ip360.utils

import android.content.Context

/** SharedPreferences access typed by the default (get) or the value (put). */
object SpUtils {

    @JvmStatic
    operator fun get(context: Context, file: String, key: String, default: Any?): Any? {
        val sp = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        // Int, Boolean, Long and Float use their typed getters; anything else, including null,
        // reads a string, so get(..., 0) reads an int but get(..., null) reads a string that is
        // null when absent.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default?.toString())
        }
    }

    @JvmStatic
    fun put(context: Context, file: String, key: String, value: Any?) {
        val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        // A Double such as 1.5 falls to the else branch and is stored as the string "1.5".
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }
}
