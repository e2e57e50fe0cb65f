/*
 * Supplies RxJava's new-thread scheduler as a no-argument function, so each worker gets a fresh
 * thread.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

internal object NewThreadScheduler : () -> Scheduler {
    override fun invoke(): Scheduler = Schedulers.newThread()
}
