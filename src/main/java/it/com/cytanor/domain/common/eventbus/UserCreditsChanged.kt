/*
 * Event type carrying a credits count to event bus subscribers.
 */
package it.com.cytanor.domain.common.eventbus

class UserCreditsChanged(val credits: Int)
