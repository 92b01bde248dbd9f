/*
 * Serializable single result entry with its unit, reference range and normal flag.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReportParameter(
    val name: String,
    val result: String,
    val unit: String,
    val referenceRange: String,
    val isNormal: Boolean
)
