/*
 * Holds one booking record as a serializable value, with barcode and specimen type falling back to
 * empty strings when input omits them.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * Fields without defaults are required, so decoding input that lacks any of them fails.
 */
@Serializable
data class LiveBookingItem(
    val id: String,
    val bookingDisplayId: String,
    val patientName: String,
    val uhid: String,
    val phone: String,
    val testNames: List<String>,
    val date: String,
    val time: String,
    val status: String,
    val visitType: String,
    val totalAmount: Double,
    val paymentStatus: String,
    val barcode: String = "",
    val specimenType: String = ""
)
