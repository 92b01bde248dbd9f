/*
 * Shows one lab report in full: a header card with its test, department, release time and
 * pathologist, then one card per parameter with its result, unit, reference range and a normal or
 * abnormal flag. The report is found by matching route.bookingId against the repository's reports
 * flow, so the screen redraws whenever that list changes. While nothing matches, only a loading
 * line is shown.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.PdfViewerRoute
import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.AiEmeraldText
import com.weldevel.patient.ui.theme.Slate800
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate700
import com.weldevel.patient.ui.theme.slate900

/** The full report of route.bookingId: its header details and every parameter with its flag. */
@Composable
fun PdfViewerScreen(repository: PatientPortalRepository, route: PdfViewerRoute, onBack: () -> Unit) {
    // The list starts empty, so the first composition always shows the loading line.
    val reports by repository.reports.collectAsState(initial = emptyList())
    // Takes the first report with this booking id; if several share it, the later ones are never
    // shown, and if none matches the screen stays on the loading line.
    val report = reports.firstOrNull { it.bookingId == route.bookingId }

    // The top bar uses the title carried in the route, so it appears even before the report
    // arrives.
    PortalScaffold(route.reportTitle, onBack) {
        if (report == null) {
            item { Text("Loading report…", color = slate500) }
            // Returning here keeps the header and parameter items out of the list while report is
            // null, and lets report be treated as non-null below.
            return@PortalScaffold
        }
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(report.testName, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = slate900)
                    Text("Department: ${report.department}", fontSize = 12.sp, color = slate700)
                    Text("Released: ${report.releasedAt}", fontSize = 12.sp, color = slate700)
                    Text("Pathologist: ${report.pathologistName}", fontSize = 12.sp, color = slate700)
                }
            }
        }
        // Each parameter's isNormal flag picks one tone, used for both its result and its label,
        // so the two always agree.
        items(report.parameters) { parameter ->
            val tone = if (parameter.isNormal) AiEmeraldText else Color(0xFFDC2626)
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(parameter.name, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Slate800)
                        Text("Range: ${parameter.referenceRange}", fontSize = 10.sp, color = slate500)
                    }
                    Column(horizontalAlignment = Alignment.End) {
                        // trim drops the trailing space when unit is empty, e.g. a result of 5.4
                        // with no unit shows "5.4" rather than "5.4 ".
                        Text("${parameter.result} ${parameter.unit}".trim(), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = tone)
                        Text(if (parameter.isNormal) "NORMAL" else "ABNORMAL", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = tone)
                    }
                }
            }
        }
    }
}
