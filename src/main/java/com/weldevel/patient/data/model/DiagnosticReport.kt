/*
 * Describes one diagnostic test report tied to a booking, with its result parameters, serializable
 * through kotlinx.serialization.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input; they then take the values given here.
 */
@Serializable
data class DiagnosticReport(
    val id: String,
    val bookingId: String,
    val testName: String,
    val department: String,
    val releasedAt: String,
    val pathologistName: String = "Dr. Jordan Ellis, MD (Pathology)",
    val isAbnormal: Boolean = false,
    val criticalAlert: Boolean = false,
    val pdfUrl: String = "",
    val parameters: List<ReportParameter> = emptyList(),
    val status: String = "RELEASED"
)
