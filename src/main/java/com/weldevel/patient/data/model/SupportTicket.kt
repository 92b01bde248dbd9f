/*
 * Models one support ticket and its message thread for kotlinx.serialization.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing lastResponse becomes null and missing messages become an empty list.
 */
@Serializable
data class SupportTicket(
    val id: String,
    val ticketNumber: String,
    val subject: String,
    val category: String,
    val status: String,
    val createdAt: String,
    val lastResponse: String? = null,
    val messages: List<TicketMessage> = emptyList(),
)
