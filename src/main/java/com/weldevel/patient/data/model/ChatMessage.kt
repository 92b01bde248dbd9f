/*
 * Serializable chat message; isFromUser separates user text from replies.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * Disclaimer has a default, so input lacking it still decodes.
 */
@Serializable
data class ChatMessage(
    val id: String,
    val text: String,
    val isFromUser: Boolean,
    val timestamp: String,
    val disclaimer: String? = null
)
