/*
 * Serializable patient record; email, age and gender default to empty or zero when omitted.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatientSummary(
    val id: String,
    val uhid: String,
    val name: String,
    val phone: String,
    val email: String = "",
    val age: Int = 0,
    val gender: String = ""
)
