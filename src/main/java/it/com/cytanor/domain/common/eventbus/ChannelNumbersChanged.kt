/*
 * Event type carrying one `Channel` to event bus subscribers.
 */
package it.com.cytanor.domain.common.eventbus

import it.com.cytanor.domain.dto.Channel

class ChannelNumbersChanged(val channel: Channel)
