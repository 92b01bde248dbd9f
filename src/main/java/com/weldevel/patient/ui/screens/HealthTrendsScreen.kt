/*
 * Shows biomarker trends inside PortalScaffold's lazy list: a chart card, one card per trend, an
 * insights card and a booking row. Trends come from a flow read once per repository and start
 * empty. "Book Now" runs repository.bookTest in the screen's coroutine scope, disables itself
 * while the booking runs, and stores the outcome text, whose presence shows an alert dialog.
 * Clearing that text closes the dialog.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.AiEmeraldText
import com.weldevel.patient.ui.theme.CuraRose
import com.weldevel.patient.ui.theme.curaSkyPrimary
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate700
import com.weldevel.patient.ui.theme.slate900
import kotlinx.coroutines.launch

/** Health Trends: the metrics chart and insight cards, one card per biomarker trend, and "Book Now". */
@Composable
fun HealthTrendsScreen(repository: PatientPortalRepository, onBack: () -> Unit) {
    // The repository builds a new flow on every read, so it is read once to fetch once.
    val trendsFlow = remember(repository) { repository.biomarkerTrends }
    // Shows no trend cards until the flow's first emission.
    val trends by trendsFlow.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    // Keeps the button disabled while a booking request is running, so repeated taps cannot start
    // a second one.
    var isBooking by remember { mutableStateOf(false) }
    // The booking's confirmation or error text; the dialog shows while it is non-null.
    var bookingMessage by remember { mutableStateOf<String?>(null) }

    // The back arrow and the fixed cards come from prebuilt composable singletons and do not
    // depend on the trends.
    PortalScaffold("Health Trends", onBack, backContent = ComposableSingletonsHealthTrendsScreen.backArrow) {
        item(content = ComposableSingletonsHealthTrendsScreen.metricsChartCard)
        // A normal trend is drawn in emerald and an abnormal one in rose, for the value and the
        // status tag alike.
        items(trends) { trend ->
            val tone = if (trend.isNormal) AiEmeraldText else CuraRose
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                Column(Modifier.padding(14.dp)) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text(trend.analyte, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = slate900, modifier = Modifier.weight(1f))
                        // Whole numbers drop their ".0": 5.0 prints as "5", while 5.5 stays "5.5".
                        Text("${trend.latestValue.toString().removeSuffix(".0")} ${trend.unit}", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = tone)
                    }
                    Text("Reference: ${trend.referenceRange}", fontSize = 11.sp, color = slate500)
                    Text(trend.statusText, fontSize = 12.sp, color = slate700)
                    Text(if (trend.isNormal) "NORMAL" else "ABNORMAL", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = tone)
                }
            }
        }
        item(content = ComposableSingletonsHealthTrendsScreen.insightsCard)
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Due for your next health checkup?", fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = slate900, modifier = Modifier.weight(1f))
                    Button(
                        onClick = {
                            isBooking = true
                            scope.launch {
                                // Books a lab visit with no tests chosen and a fixed 08:00 AM
                                // slot.
                                val result = repository.bookTest(emptyList(), slot = "08:00 AM", isHomeCollection = false)
                                // Success yields the confirmation text and failure yields the
                                // error message or a fallback, so the message is always set and
                                // the dialog always opens.
                                bookingMessage = result.getOrElse { it.message ?: "Booking failed." }
                                // Reset only after the message is set, so the button re-enables
                                // once the outcome is known.
                                isBooking = false
                            }
                        },
                        enabled = !isBooking,
                        colors = ButtonDefaults.buttonColors(containerColor = curaSkyPrimary),
                        content = ComposableSingletonsHealthTrendsScreen.bookNowLabel
                    )
                }
            }
        }
    }

    // Dismissing the dialog and tapping OK both clear the message, which removes the dialog.
    bookingMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { bookingMessage = null },
            confirmButton = { TextButton(onClick = { bookingMessage = null }) { Text("OK") } },
            title = { Text("Health Checkup Booking", fontWeight = FontWeight.Bold) },
            text = { Text(message, color = slate700) },
            containerColor = pureWhite
        )
    }
}
