/*
 * Read-only app status: latest version number plus a maintenance flag and message.
 */
package it.com.cytanor.domain.dto

data class AppInfo(
    val latestVersion: Int,
    val isUnderMaintenance: Boolean,
    val maintenanceMessage: String
)
