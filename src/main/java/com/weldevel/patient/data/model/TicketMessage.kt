package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/** One message of a support ticket; author is "PATIENT" for the patient's own messages. */
@Serializable
data class TicketMessage(
    val author: String,
    val authorName: String,
    val body: String
)
