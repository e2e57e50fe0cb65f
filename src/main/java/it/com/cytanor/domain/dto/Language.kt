/*
 * Holds a language's prefix, display name and image id, and maps the prefix to a numeric id
 * through a chain of comparisons with LanguageHelper constants. toString returns only the name.
 */
package it.com.cytanor.domain.dto

import it.com.cytanor.domain.common.LanguageHelper

class Language {

    var prefix = ""
    var name = ""
    var imageId = 0

    /**
     * Leaves imageId at its default of 0.
     */
    constructor(prefix: String, name: String) {
        this.prefix = prefix
        this.name = name
    }
    constructor(prefix: String, name: String, imageId: Int) {
        this.prefix = prefix
        this.name = name
        this.imageId = imageId
    }

    /**
     * return the numeric id of the language (English when the prefix is unknown)
     */
    fun getLanguageId(): Int {
        // The prefix is checked against the helper's constants in order. A prefix that matches
        // none of them returns 2, the same id as English.
        return if (prefix == LanguageHelper.PORTUGUESE)
            1
        else if (prefix == LanguageHelper.ENGLISH)
            2
        else if (prefix == LanguageHelper.SPANISH)
            3
        else if (prefix == LanguageHelper.HINDI)
            4
        else if (prefix == LanguageHelper.TURKISH)
            5
        else if (prefix == LanguageHelper.ARABIC)
            6
        else if (prefix == LanguageHelper.RUSSIAN)
            7
        else if (prefix == LanguageHelper.GERMAN)
            8
        else 2
    }

    override fun toString(): String {
        return this.name
    }
}
