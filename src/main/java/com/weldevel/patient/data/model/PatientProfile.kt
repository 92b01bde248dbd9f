/*
 * Holds one patient's identity, contact and lab details as an immutable record; every property has
 * a default, so a profile can be built with no arguments.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's serializer; properties still at their defaults are
 * left out of encoded JSON unless encodeDefaults is enabled.
 */
@Serializable
data class PatientProfile(
    val uhid: String = "CP-UHID-2026-0001",
    val name: String = "Alex Doe",
    val age: Int = 34,
    val gender: String = "Male",
    val bloodGroup: String = "B+",
    val phone: String = "+91 90000 00000",
    val email: String = "patient@clinic.example",
    val address: String = "Flat 1, Sample Street, Example City - 000000",
    val emergencyContact: String = "+91 90000 00001 (Spouse)",
    val preferredLab: String = "Central Reference Lab (VL-01)",
    val isVerified: Boolean = true
)
