/*
 * Immutable, kotlinx-serializable record of one diagnostic test; only fastingRequired and
 * description have defaults, so decoded input may omit just those two.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DiagnosticTest(
    val id: String,
    val name: String,
    val code: String,
    val department: String,
    val specimenType: String,
    val tat: String, // Turn Around Time
    val price: Double,
    val fastingRequired: Boolean = false,
    val description: String = ""
)
