package it.com.cytanor.data.common

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateFormatter {

    /**
     * The server's date format, e.g. "2018-05-20T14:30:00"; anything after the seconds is ignored.
     */
    private const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"

    fun parseToCalendar(date: String): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date)
        return calendar
    }
}
