/*
 * Specimen states, which kotlinx.serialization writes and reads by constant name.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class SpecimenStatus {
    BOOKED, PHLEBOTOMIST_ASSIGNED, SAMPLE_COLLECTED, IN_TRANSIT, ANALYZING, REPORT_READY
}
