package it.com.cytanor.common

import android.content.Context
import android.support.annotation.StringRes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormatter(private val context: Context) {

    /**
     * Formats the date with the pattern held in the given string resource.
     */
    fun parseToString(date: Date, @StringRes pattern: Int): String {
        return SimpleDateFormat(context.getString(pattern), Locale.getDefault()).format(date)
    }
}
