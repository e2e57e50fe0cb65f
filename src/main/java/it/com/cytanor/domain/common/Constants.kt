/*
 * Holds app-wide numeric ids and the keys for stored preferences; each key string equals its own
 * constant name, so keys stay distinct as long as the names do.
 */
package it.com.cytanor.domain.common

object Constants {
    const val APP_ID = 8
    const val LANGUAGE_ID = 9

    val PREF_KEY_CHECK_UNSUBSCRIPTIONS = "PREF_KEY_CHECK_UNSUBSCRIPTIONS"
    val PREF_KEY_USER_UID = "PREF_KEY_USER_UID"
    val PREF_KEY_USER_ID = "PREF_KEY_USER_ID"
    val PREF_KEY_DEVICE_TOKEN = "PREF_KEY_DEVICE_TOKEN"
    val PREF_KEY_HINT_MENU = "PREF_KEY_HINT_MENU"
    val PREF_KEY_HINT_TOP_CHANNELS_OPTIONS = "PREF_KEY_HINT_TOP_CHANNELS_OPTIONS"
    val PREF_KEY_SAW_NEW_RULES = "PREF_KEY_SAW_NEW_RULES"
    val PREF_KEY_HINT_RULES = "PREF_KEY_HINT_RULES"
}
