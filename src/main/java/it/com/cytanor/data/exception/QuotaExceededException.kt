/*
 * Exception carrying a fixed message for an exceeded quota.
 */
package it.com.cytanor.data.exception

class QuotaExceededException : Exception("quota Exceeded")
