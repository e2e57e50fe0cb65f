/*
 * Declares adding one Reward as an operation that only completes.
 */
package it.com.cytanor.domain.repository

import io.reactivex.Completable

import it.com.cytanor.domain.dto.Reward

interface RewardRepository {

    fun add(reward : Reward) : Completable

}
