/*
 * Carries one booking's specimen-tracking state (tests, schedule, status, step index, report
 * estimate, barcode) as a kotlinx-serializable value.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * Only the two phlebotomist fields have defaults, so only they may be missing when decoding.
 */
@Serializable
data class SpecimenTracking(
    val bookingId: String,
    val testNames: List<String>,
    val scheduledDate: String,
    val timeSlot: String,
    val status: SpecimenStatus,
    val currentStepIndex: Int,
    val estimatedReportTime: String,
    val barcode: String,
    val phlebotomistName: String? = null,
    val phlebotomistPhone: String? = null
)
