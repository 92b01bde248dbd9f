package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * isNormal is stored, not computed from referenceRange; history decodes with BiomarkerDataPoint's
 * own serializer.
 */
@Serializable
data class BiomarkerTrend(
    val analyte: String,            // e.g., "HbA1c"
    val unit: String,               // e.g., "%"
    val referenceRange: String,     // e.g., "4.0 - 5.6%"
    val latestValue: Float,         // e.g., 5.8
    val statusText: String,         // e.g., "Pre-diabetic" or "Normal"
    val isNormal: Boolean,
    val history: List<BiomarkerDataPoint>
)
