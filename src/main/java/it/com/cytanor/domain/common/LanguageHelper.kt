/*
 * Maps a device language code onto the eight supported codes and onto a numeric language id,
 * falling back to English in both cases.
 */
package it.com.cytanor.domain.common

object LanguageHelper {

    val PORTUGUESE = "pt"
    val ENGLISH = "en"
    val SPANISH = "es"
    val HINDI = "hi"
    val TURKISH = "tr"
    val ARABIC = "ar"
    val RUSSIAN = "ru"
    val GERMAN = "de"

    /**
     * Returns the code unchanged only on an exact, case-sensitive match, so "pt" passes but "PT"
     * or "pt-BR" yields "en"; the set is rebuilt on every call.
     */
    fun checkAvailableLanguage(deviceLanguage: String): String
    {
        val availableLanguage = HashSet<String>()
        availableLanguage.add(PORTUGUESE)
        availableLanguage.add(ENGLISH)
        availableLanguage.add(SPANISH)
        availableLanguage.add(HINDI)
        availableLanguage.add(TURKISH)
        availableLanguage.add(ARABIC)
        availableLanguage.add(RUSSIAN)
        availableLanguage.add(GERMAN)

        return if (availableLanguage.contains(deviceLanguage)) deviceLanguage else ENGLISH
    }

    /**
     * Null, empty or unrecognised prefixes all give 2, the English id; for example "de" gives 8
     * and "fr" gives 2.
     */
    fun getIdByPrefix(prefix: String?): Int
    {
        if(prefix == null || prefix == "") return 2
        return when(prefix)
        {
            PORTUGUESE -> 1
            ENGLISH -> 2
            SPANISH -> 3
            HINDI -> 4
            TURKISH -> 5
            ARABIC -> 6
            RUSSIAN -> 7
            GERMAN -> 8
            else -> 2
        }
    }
}
