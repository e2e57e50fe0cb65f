/*
 * Supplies the Android main-thread scheduler from RxJava's Android bindings as a no-argument
 * function.
 */
package it.com.cytanor.di

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

internal object AndroidMainThreadScheduler : () -> Scheduler {
    override fun invoke(): Scheduler = AndroidSchedulers.mainThread()
}
