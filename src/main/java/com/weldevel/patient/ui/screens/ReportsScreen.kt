/*
 * Shows the diagnostic reports collected from the repository's reports flow as a scrollable list,
 * with filter chips above it and a share card below it. The screen's own remembered state drives
 * everything. The chosen chip narrows the list. Tapping a card stores that report and opens a
 * dialog listing its parameters. Tapping the header icon stores a message that opens an archiving
 * dialog. Both dialogs are drawn after the Scaffold, appear only while their state is non-null,
 * and clear that state when dismissed. From the detail dialog, a released report goes to the PDF
 * viewer route through onNavigate or, when no callback is given, is opened through an ACTION_VIEW
 * intent.
 */
package com.weldevel.patient.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.PdfViewerRoute
import com.weldevel.patient.data.model.DiagnosticReport
import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.AiEmeraldText
import com.weldevel.patient.ui.theme.CuraSkyPrimary
import com.weldevel.patient.ui.theme.PureWhite
import com.weldevel.patient.ui.theme.Slate100
import com.weldevel.patient.ui.theme.Slate200
import com.weldevel.patient.ui.theme.Slate400
import com.weldevel.patient.ui.theme.Slate50
import com.weldevel.patient.ui.theme.Slate500
import com.weldevel.patient.ui.theme.Slate600
import com.weldevel.patient.ui.theme.Slate700
import com.weldevel.patient.ui.theme.Slate800
import com.weldevel.patient.ui.theme.Slate900
import com.weldevel.patient.ui.theme.curaEmeraldLight
import com.weldevel.patient.ui.theme.curaRoseLight
import com.weldevel.patient.ui.theme.warmAmber

/**
 * onNavigate defaults to null. In that case the detail dialog's open button starts an external
 * view intent instead of moving to the in-app viewer route.
 */
@Composable
fun ReportsScreen(
    repository: PatientPortalRepository,
    onBack: () -> Unit,
    onNavigate: ((PdfViewerRoute) -> Unit)? = null
) {
    // Until the flow emits its first list, the screen composes with an empty list. During that
    // time the empty-state text shows below the chips.
    val reports by repository.reports.collectAsState(initial = emptyList())
    // Holds one of the chip labels as a plain string, and the when below matches labels by exact
    // text. Renaming a label in filterOptions without changing its branch sends that chip to the
    // else branch, which shows every report. It is kept with remember, not rememberSaveable, so it
    // returns to "All" when the activity is recreated.
    var selectedFilter by remember { mutableStateOf("All") }
    // Non-null means the detail dialog is open for this report. Only a card tap sets it, and every
    // way out of the dialog sets it back to null.
    var selectedReportForDetails by remember { mutableStateOf<DiagnosticReport?>(null) }
    // Non-null opens the archiving dialog showing this text. The header icon is the only place
    // that sets it.
    var downloadMessage by remember { mutableStateOf<String?>(null) }

    // This order is the order of the chips on screen. "All" matches the initial value of
    // selectedFilter, so the first chip starts highlighted.
    val filterOptions = listOf("All", "Recent", "Completed", "Shared")
    // Recomputed only when the emitted list or the chip changes. "Recent" and "Shared" take the
    // first two and the first one in the order the repository emits; a shorter list comes back
    // whole. "Completed" keeps only reports whose isAbnormal is false. An empty source gives an
    // empty result for every chip.
    val filteredReports = remember(reports, selectedFilter) {
        // Any label other than the three named ones, "All" included, takes the else branch and
        // returns the collected list unchanged.
        when (selectedFilter) {
            "Recent" -> reports.take(2)
            "Completed" -> reports.filter { !it.isAbnormal }
            "Shared" -> reports.take(1)
            else -> reports
        }
    }
    // Read during composition and captured by the share button and the browser fallback. Both need
    // it to call startActivity.
    val context = LocalContext.current

    // The Scaffold passes its inner padding to the LazyColumn, so the first chip row starts below
    // the top bar and not underneath it.
    Scaffold(
        topBar = {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding(),
                color = PureWhite,
                shadowElevation = 0.5.dp
            ) {
                // SpaceBetween keeps the back button and title on the left and pushes the round
                // archive icon to the right edge.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // onBack is passed straight through. The screen clears none of its dialog
                        // state before leaving.
                        IconButton(onClick = onBack) {
                            Icon(
                                imageVector = Icons.Filled.ArrowBack,
                                contentDescription = "Back",
                                tint = Slate900
                            )
                        }
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = "Reports",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = Slate900
                        )
                    }
                    
                    // Download Icon
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(Slate100)
                            .clickable {
                                // The tap only assigns this string. Assigning it makes the
                                // archiving dialog at the end of the composable appear on the next
                                // recomposition.
                                downloadMessage = "All patient reports archived for secure NABL download."
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text("📥", fontSize = 16.sp)
                    }
                }
            }
        },
        containerColor = Slate50
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Horizontal categories scrollable
            item {
                // The chips sit in a LazyRow inside one LazyColumn item. They scroll sideways on
                // their own and scroll away vertically with the rest of the list.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // isSelected compares labels by string equality. Tapping a chip reassigns
                    // selectedFilter, which is a key of the remembered filteredReports, so the
                    // list is filtered again on the next recomposition.
                    items(filterOptions) { option ->
                        val isSelected = option == selectedFilter
                        Surface(
                            modifier = Modifier
                                .clickable { selectedFilter = option },
                            shape = RoundedCornerShape(20.dp),
                            color = if (isSelected) CuraSkyPrimary else PureWhite,
                            border = BorderStroke(1.dp, if (isSelected) CuraSkyPrimary else Slate200)
                        ) {
                            Text(
                                text = option,
                                fontSize = 12.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                color = if (isSelected) PureWhite else Slate700,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
            }

            // Reports list items
            items(filteredReports) { report ->
                val isAbnormal = report.isAbnormal
                // The click stores this report object itself, and the dialog reads from that
                // stored object. If the flow later emits a new list, an open dialog keeps showing
                // the report as it was when tapped.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { selectedReportForDetails = report },
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = PureWhite),
                    border = BorderStroke(1.dp, Slate200),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Icon
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .background(if (isAbnormal) curaRoseLight else Color(0xFFDBEAFE)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The icon, its background and its tint all follow isAbnormal. That is
                            // the same flag the "Completed" chip filters on.
                            Text(
                                text = if (isAbnormal) "📉" else "🧪",
                                fontSize = 16.sp,
                                color = if (isAbnormal) Color(0xFFBE123C) else Color(0xFF1E40AF)
                            )
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        // Info Column
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            // Limited to one line with an ellipsis. The column's weight(1f) gives
                            // it only the width left after the fixed 38dp icon, the badge and the
                            // chevron, so a long name is cut instead of pushing them off the card.
                            Text(
                                text = report.testName,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                color = Slate900,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // releasedAt is printed exactly as the model holds it, with no
                                // date parsing or formatting here.
                                Text(
                                    text = report.releasedAt,
                                    fontSize = 10.sp,
                                    color = Slate500
                                )
                                // The two 2dp spacers around the bullet separate the release text
                                // from the status text.
                                Spacer(modifier = Modifier.width(2.dp))
                                Text(" • ", fontSize = 10.sp, color = Slate500)
                                Spacer(modifier = Modifier.width(2.dp))
                                // The status check is an exact, case-sensitive match on
                                // "RELEASED". Any other value, an empty one included, reads
                                // "Pending Processing". The same test decides whether the detail
                                // dialog offers its open button.
                                Text(
                                    text = if (report.status == "RELEASED") "Report Ready" else "Pending Processing",
                                    fontSize = 10.sp,
                                    color = if (report.status == "RELEASED") AiEmeraldText else Slate600
                                )
                            }
                        }

                        // Status Badge
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = if (isAbnormal) curaRoseLight else curaEmeraldLight,
                            border = BorderStroke(0.5.dp, if (isAbnormal) Color(0xFFFECDD3) else Color(0xFFA7F3D0))
                        ) {
                            // The badge follows isAbnormal only, not status. A report still
                            // pending can therefore read "Completed" here while the line beside it
                            // says "Pending Processing".
                            Text(
                                text = if (isAbnormal) "Review" else "Completed",
                                fontSize = 9.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = if (isAbnormal) Color(0xFF881337) else AiEmeraldText,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
                            )
                        }

                        Spacer(modifier = Modifier.width(8.dp))

                        // Arrow button / View
                        Icon(
                            imageVector = Icons.Filled.ChevronRight,
                            contentDescription = "View Report",
                            tint = Slate400,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }
            }

            // Empty State fallback inside filter
            if (filteredReports.isEmpty()) {
                // This item comes after the zero report items, so the message sits between the
                // chips and the promo card, and the promo card still shows below it.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("No matching diagnostic records found.", fontSize = 13.sp, color = Slate400)
                    }
                }
            }

            // Promo Banner "Get your reports anywhere, anytime!"
            item {
                // The card's container is transparent, so the gradient Box inside supplies the
                // visible background while the card's rounded shape clips it.
                Card(
                    modifier = Modifier
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                ) {
                    // The background is applied before the padding, so the gradient covers the
                    // full width including the 16dp padded margin.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(Color(0xFFEBF5FF), Color(0xFFDBEAFE))
                                )
                            )
                            .padding(16.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This column is the only weighted child in the row. It takes all the
                            // width left after the fixed 72dp box, whatever its weight value is.
                            Column(
                                modifier = Modifier.weight(1.3f)
                            ) {
                                Text(
                                    text = "Get your reports anywhere,\nanytime!",
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = Slate900,
                                    lineHeight = 19.sp
                                )
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "Download, share or view your\nreports securely.",
                                    fontSize = 11.sp,
                                    color = Slate600,
                                    lineHeight = 15.sp
                                )
                                Spacer(modifier = Modifier.height(10.dp))
                                // The button shares a fixed text message through the system share
                                // sheet. It sends no data from any report.
                                Button(
                                    onClick = {
                                        val intent = Intent().apply {
                                            // ACTION_SEND with type text/plain and a chooser lets
                                            // the user pick any app that accepts plain text. No
                                            // report file is attached.
                                            action = Intent.ACTION_SEND
                                            putExtra(Intent.EXTRA_TEXT, "Access verified diagnostic lab reports securely on WeldeVel AI Portal: https://reports.example")
                                            type = "text/plain"
                                        }
                                        context.startActivity(Intent.createChooser(intent, "Share Laboratory Reports"))
                                    },
                                    modifier = Modifier.height(34.dp),
                                    shape = RoundedCornerShape(20.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = CuraSkyPrimary),
                                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                                ) {
                                    Text(
                                        text = "Get My Reports ✨",
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                            }

                            // Delivery image decorative
                            Box(
                                modifier = Modifier
                                    .size(72.dp)
                                    .clip(RoundedCornerShape(14.dp))
                                    .background(PureWhite),
                                contentAlignment = Alignment.Center
                            ) {
                                // A static picture only. Nothing in this box reads state or reacts
                                // to taps.
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text("📑", fontSize = 28.sp)
                                    Surface(
                                        shape = RoundedCornerShape(4.dp),
                                        color = Color(0xFFEF4444)
                                    ) {
                                        Text(
                                            text = "NABL VERIFIED",
                                            fontSize = 6.sp,
                                            fontWeight = FontWeight.Bold,
                                            color = PureWhite,
                                            modifier = Modifier.padding(horizontal = 3.dp, vertical = 1.dp)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // --- REPORT DETAILED PARAMETRIC VIEWER DIALOG ---
    selectedReportForDetails?.let { rep ->
        AlertDialog(
            onDismissRequest = { selectedReportForDetails = null },
            confirmButton = {
                if (rep.status == "RELEASED") {
                    // This button exists only when the status is exactly "RELEASED". For any other
                    // status, the amber notice below takes its place, so a pending report cannot
                    // be opened from this dialog.
                    Button(
                        onClick = {
                            if (onNavigate != null) {
                                // The report's bookingId keys the viewer route. The PDF route and
                                // the browser fallback below both key on the same id.
                                onNavigate(PdfViewerRoute(bookingId = rep.bookingId, reportTitle = rep.testName))
                            } else {
                                // The address uses the same bookingId as the viewer route and
                                // places it into the query string as it is.
                                val viewUrl = "https://reports.example/reports/view?id=${rep.bookingId}"
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(viewUrl)).apply {
                                    // FLAG_ACTIVITY_NEW_TASK allows the activity to start even
                                    // when LocalContext does not supply an Activity.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                // If starting the intent throws, for example because no app can
                                // handle it, the exception is caught and nothing is shown. The
                                // dialog still closes, because the line that clears the selected
                                // report runs after this block either way.
                                try {
                                    context.startActivity(intent)
                                } catch (e: Exception) {}
                            }
                            selectedReportForDetails = null
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = CuraSkyPrimary)
                    ) {
                        Text("Open Full Report Portal 🌐", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                    }
                } else {
                    // Shown in place of the confirm button and not clickable. Close or dismissing
                    // the dialog is the only way out for a pending report.
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = Color(0xFFFEF3C7),
                        modifier = Modifier.padding(bottom = 4.dp)
                    ) {
                        Text(
                            text = "Processing: Laboratory staff review pending",
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            color = warmAmber,
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
                        )
                    }
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { selectedReportForDetails = null }
                ) {
                    Text("Close", color = Slate600, fontSize = 12.sp)
                }
            },
            title = {
                Column {
                    // The title repeats the test name and release text from the tapped card. The
                    // line below adds a fixed certification note to every report.
                    Text(rep.testName, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Slate900)
                    Text(
                        text = "Released: ${rep.releasedAt} • NABL Certified",
                        fontSize = 11.sp,
                        color = Slate500
                    )
                }
            },
            text = {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each parameter gets one row, in list order. An empty parameters list leaves
                    // the dialog body blank under the title.
                    items(rep.parameters) { parameter ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Slate50, RoundedCornerShape(8.dp))
                                .border(0.5.dp, Slate200, RoundedCornerShape(8.dp))
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Weighted to take the leftover width, so the result column stays
                            // pushed against the right edge of the row.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(parameter.name, fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Slate800)
                                // referenceRange and unit are joined with a single space as given. An
                                // empty unit leaves a trailing space.
                                Text("Range: ${parameter.referenceRange} ${parameter.unit}", fontSize = 9.sp, color = Slate500)
                            }
                            // The result is printed as the string given. Whether it counts as
                            // normal comes only from the isNormal flag, not from comparing the
                            // value against the range.
                            Column(horizontalAlignment = Alignment.End) {
                                // A normal parameter is shown in green; every other one is
                                // shown in red.
                                Text(
                                    text = parameter.result,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                    color = if (parameter.isNormal) AiEmeraldText else Color(0xFFDC2626)
                                )
                                // The label and its colour both follow isNormal, so the word
                                // always matches the colour of the result above it.
                                Text(
                                    text = if (parameter.isNormal) "NORMAL" else "ABNORMAL",
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (parameter.isNormal) AiEmeraldText else Color(0xFFB91C1C)
                                )
                            }
                        }
                    }
                }
            },
            containerColor = PureWhite,
            titleContentColor = Slate900,
            textContentColor = Slate700
        )
    }

    // --- Archiving Action Message Dialog ---
    downloadMessage?.let { msg ->
        AlertDialog(
            onDismissRequest = { downloadMessage = null },
            confirmButton = {
                TextButton(onClick = { downloadMessage = null }) {
                    // OK and tapping outside both set the message back to null, which closes the
                    // dialog. The next tap on the header icon assigns the same text again and
                    // reopens it.
                    Text("OK", color = CuraSkyPrimary, fontWeight = FontWeight.Bold)
                }
            },
            title = {
                Text("Archiving Reports", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = Slate900)
            },
            text = {
                Text(msg, color = Slate700)
            },
            containerColor = PureWhite,
            titleContentColor = Slate900,
            textContentColor = Slate700
        )
    }
}
