/*
 * Supplies a new MyApplication on each call, with no dependencies resolved.
 */
package it.com.cytanor.di

import it.com.cytanor.MyApplication

internal object MyApplicationFactory : () -> MyApplication {
    override fun invoke(): MyApplication {
        return MyApplication()
    }
}
