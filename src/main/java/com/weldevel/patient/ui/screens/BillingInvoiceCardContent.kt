/*
 * Renders one invoice as the body of a card. The top row shows the invoice number, booking id and
 * date on one side and a payment status badge on the other. Below it come a bulleted list of
 * tests, a divider, and a bottom row with the payment mode and total amount. The function is
 * declared on ColumnScope, so it can only be called from inside a column's content.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.data.model.InvoiceItem
import com.weldevel.patient.ui.theme.curaEmeraldLight
import com.weldevel.patient.ui.theme.curaRoseLight
import com.weldevel.patient.ui.theme.curaSkyDark
import com.weldevel.patient.ui.theme.slate100
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate700
import com.weldevel.patient.ui.theme.slate900

@Composable
fun ColumnScope.BillingInvoiceCardContent(invoice: InvoiceItem) {
    Column(modifier = Modifier.padding(16.dp)) {
        // SpaceBetween puts the text column at the start edge and the badge at the end edge.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text(invoice.invoiceNumber, color = slate900, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // bookingId and date are shown exactly as stored, with no formatting applied.
                Text("Booking: ${invoice.bookingId} • ${invoice.date}", color = slate500, fontSize = 10.sp)
            }

            // Payment Badge
            Surface(shape = RoundedCornerShape(6.dp), color = if (invoice.paymentStatus == "PAID") curaEmeraldLight else curaRoseLight) {
                Box(modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)) {
                    // Only the exact string "PAID" selects the success tone and the emerald
                    // background. Any other status, such as "paid" or "PENDING", gets the critical
                    // tone and the rose background.
                    MedicalBadge(text = invoice.paymentStatus, tone = if (invoice.paymentStatus == "PAID") StatusTone.Success else StatusTone.Critical)
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        // Each test gets one line, in list order. An empty list leaves the two 10.dp spacers next
        // to each other.
        invoice.tests.forEach { test ->
            Text("• $test", color = slate700, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }

        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(thickness = 1.dp, color = slate100)
        Spacer(modifier = Modifier.height(8.dp))

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Payment Mode: ${invoice.paymentMethod}", color = slate500, fontSize = 11.sp)
            // toInt() drops any fraction instead of rounding, so 499.99 is shown as ₹499.
            Text("₹${invoice.totalAmount.toInt()}", color = curaSkyDark, fontSize = 15.sp, fontWeight = FontWeight.Black)
        }
    }
}
