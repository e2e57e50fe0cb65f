/*
 * Reports whether the device currently has no network connection.
 */
package it.com.cytanor.data.common

interface ConnectionStatus {

    fun isOffline(): Boolean

}
