/*
 * Fixed-message exception that repositories emit when the device is offline.
 */
package it.com.cytanor.data.exception

class NoInternetException : Exception("No internet connection")
