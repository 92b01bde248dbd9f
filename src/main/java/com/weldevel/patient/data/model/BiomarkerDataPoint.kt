package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * Names are serialized keys; decoding fails if any field is missing.
 */
@Serializable
data class BiomarkerDataPoint(
    val date: String,      // e.g., "Jan", "Feb", "Mar"
    val value: Float,      // e.g., 5.0
    val isNormal: Boolean
)
