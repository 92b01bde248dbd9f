/*
 * Shows billing from the repository's billingSummary flow inside PortalScaffold's lazy list: one
 * summary card, then one card per invoice. Until the flow emits, summary is null, so the summary
 * card shows a loading line and the invoice list is empty. Amounts pass through rupees, and the
 * outstanding balance changes colour by sign.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.data.model.InvoiceItem
import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.AiEmeraldText
import com.weldevel.patient.ui.theme.CuraRose
import com.weldevel.patient.ui.theme.curaSkyDark
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate900

/** Billing: the summary totals and one card per invoice. */
@Composable
fun BillingScreen(repository: PatientPortalRepository, onBack: () -> Unit) {
    // Starts as null, which is the loading signal used by both the card and the invoice count.
    val summary by repository.billingSummary.collectAsState(initial = null)
    // orEmpty keeps the item count at 0 while nothing has arrived.
    val invoices = summary?.invoices.orEmpty()

    PortalScaffold("Billing", onBack) {
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                // A local copy so the null check smart-casts; the delegated summary cannot be
                // smart-cast.
                val s = summary
                if (s == null) {
                    Text("Loading billing…", color = slate500, modifier = Modifier.padding(16.dp))
                } else {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("Billing Summary", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = slate900)
                        AmountRow("Total Billed", rupees(s.totalBilled), curaSkyDark)
                        AmountRow("Total Paid", rupees(s.totalPaid), AiEmeraldText)
                        // Only a positive balance is rose: 150.5 shows rose, while 0.0 or a
                        // negative balance shows emerald.
                        AmountRow("Outstanding Balance", rupees(s.outstandingBalance), if (s.outstandingBalance > 0) CuraRose else AiEmeraldText)
                        AmountRow("Invoices", s.totalInvoices.toString(), slate900)
                    }
                }
            }
        }
        // One lazy item per invoice, keyed through the lambda that reads each invoice's id; that
        // lambda casts its argument to InvoiceItem.
        items(
            count = invoices.size,
            key = BillingScreenItemKey({ (it as InvoiceItem).id }, invoices),
            contentType = BillingScreenItemContentType(BillingScreenDefaultItemType, invoices)
        ) { i ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                BillingInvoiceCardContent(invoices[i])
            }
        }
    }
}

/**
 * Two decimal places in the default locale; for example 1234.5 becomes "₹1234.50".
 */
private fun rupees(amount: Double) = "₹%.2f".format(amount)

/**
 * Label on the left and value on the right, spread across the full row width.
 */
@Composable
private fun AmountRow(label: String, value: String, valueColor: Color) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = 12.sp, color = slate500)
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = valueColor)
    }
}
