/*
 * Question-and-answer entry with its id; equality covers all three fields.
 */
package it.com.cytanor.domain.dto

data class Faq(
    var faqId: Int,
    var question: String,
    var answer: String)
