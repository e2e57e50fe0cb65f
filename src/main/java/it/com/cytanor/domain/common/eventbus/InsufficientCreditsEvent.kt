package it.com.cytanor.domain.common.eventbus

/**
 * Se publica un objeto tipo InsufficientCreditsEvent cuando el usuario posee un numero insuficiente de
 * monedas.
 */
class InsufficientCreditsEvent
