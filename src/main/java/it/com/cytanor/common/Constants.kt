/*
 * Fixed strings shared across the app: intent extra keys, two short keys and a notification topic.
 */
package it.com.cytanor.common

object Constants {
    val EXTRA_USER_NAME = "it.com.cytanor.EXTRA_USER_NAME"
    val EXTRA_USER_ID = "it.com.cytanor.EXTRA_USER_ID"
    val EXTRA_CHANNEL_ID = "it.com.cytanor.EXTRA_CHANNEL_ID"
    val URL = "data"
    val TITLE = "title"
    val NOTIFICATION_TOPIC_NEWS = "news_it"
}
