package it.com.cytanor.domain.common.eventbus

/**
 * Evento: se ganaron X creditos.
 */
class RewardEarned(
    val typeId: Int,
    val credits: Int
)
