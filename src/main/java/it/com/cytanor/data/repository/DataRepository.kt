/*
 * Base for the data repositories, giving them ready-made failed Singles for the offline and
 * no-user cases.
 */
package it.com.cytanor.data.repository

import io.reactivex.Single
import it.com.cytanor.data.exception.NoInternetException
import it.com.cytanor.data.exception.NoUserLoggedInException

abstract class DataRepository {
    internal fun <T> getNoInternetError() = Single.error<T>(NoInternetException())
    internal fun <T> getNoUserLoggedInError() = Single.error<T>(NoUserLoggedInException())
}
