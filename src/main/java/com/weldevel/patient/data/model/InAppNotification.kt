/*
 * Holds one in-app notification as a serializable record with a read flag.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing isRead field takes its default of false.
 */
@Serializable
data class InAppNotification(
    val id: String,
    val title: String,
    val message: String,
    val category: String,
    val timestamp: String,
    val isRead: Boolean = false
)
