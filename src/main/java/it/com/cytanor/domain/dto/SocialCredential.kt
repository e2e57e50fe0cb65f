/*
 * Wraps a single credential of any type in a mutable property.
 */
package it.com.cytanor.domain.dto

class SocialCredential<T> (authCredential: T) {
    var authCredential = authCredential
}
