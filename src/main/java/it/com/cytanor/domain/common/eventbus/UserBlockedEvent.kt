package it.com.cytanor.domain.common.eventbus

/**
 * Se publica un objeto UserBlockedEvent cuando el usuario esta bloqueado.
 */
class UserBlockedEvent
