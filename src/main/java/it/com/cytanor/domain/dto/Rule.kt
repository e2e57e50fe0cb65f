package it.com.cytanor.domain.dto

/**
 * Class holding information about a specific rule
 */
data class Rule (var ruleId: Int,
            var description: String)
