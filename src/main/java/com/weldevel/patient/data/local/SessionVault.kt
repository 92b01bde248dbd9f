/*
 * Keeps the session's token, UHID, phone and name under fixed keys in one private
 * SharedPreferences file. A session counts as present exactly while the token key holds a value.
 */
package com.weldevel.patient.data.local

import android.content.Context

/** The signed-in patient's session, kept in private SharedPreferences across restarts. */
class SessionVault(context: Context) {
    private val prefs = context.getSharedPreferences("weldevel_session", Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    fun getActiveUhid(): String? = prefs.getString(KEY_UHID, null)
    fun getActivePhone(): String? = prefs.getString(KEY_PHONE, null)
    fun getActiveName(): String? = prefs.getString(KEY_NAME, null)
    fun isLoggedIn(): Boolean = getToken() != null

    fun saveSession(token: String, uhid: String, phone: String, name: String) {
        // All four values go into one editor, so apply commits them together in the background
        // without blocking the caller.
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_UHID, uhid)
            .putString(KEY_PHONE, phone).putString(KEY_NAME, name).apply()
    }

    fun clearSession() {
        // clear removes every key in this preferences file, not only the four session keys.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
        const val KEY_UHID = "uhid"
        const val KEY_PHONE = "phone"
        const val KEY_NAME = "name"
    }
}
