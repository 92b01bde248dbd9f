/*
 * Serializable billing totals together with the invoices that BillingScreen renders one card each.
 */
package com.weldevel.patient.data.model

import kotlinx.serialization.Serializable

@Serializable
data class BillingSummary(
    val totalBilled: Double,
    val totalPaid: Double,
    val outstandingBalance: Double,
    val totalInvoices: Int,
    val invoices: List<InvoiceItem>
)
