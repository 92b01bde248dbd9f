/*
 * Holds one invoice record for a patient booking as an immutable value that kotlinx.serialization
 * can encode and decode.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

/**
 * Property names are the encoded keys, and with no defaults or nullable types, decoding needs
 * every field present.
 */
@Serializable
data class InvoiceItem(
    val id: String,
    val invoiceNumber: String,
    val bookingId: String,
    val date: String,
    val patientName: String,
    val patientUhid: String,
    val tests: List<String>,
    val totalAmount: Double,
    val paidAmount: Double,
    val balanceDue: Double,
    val paymentStatus: String,
    val paymentMethod: String,
    val receiptUrl: String
)
