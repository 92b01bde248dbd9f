/*
 * Immutable, kotlinx-serializable record of a family dependent; no field has a default, so
 * decoding needs all six.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FamilyDependent(
    val uhid: String,
    val name: String,
    val relationship: String,
    val age: Int,
    val gender: String,
    val bloodGroup: String
)
