/*
 * Fixed-message exception returned by getNoUserLoggedInError in DataRepository.
 */
package it.com.cytanor.data.exception

class NoUserLoggedInException : Exception("No user logged in")
