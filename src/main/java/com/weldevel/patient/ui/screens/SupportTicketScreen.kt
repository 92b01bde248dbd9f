/*
 * Shows the patient's support tickets as a scrolling list of cards and lets the patient open a new
 * ticket through a dialog. Tickets come from the repository's supportTickets flow, collected as
 * Compose state, so the list recomposes whenever the repository emits. Each card expands on tap to
 * reveal its message thread. The create dialog keeps subject and body in screen-level state and
 * submits them in a coroutine from the screen's scope. On success the returned ticket number opens
 * a confirmation dialog in the same step that closes the create dialog, so showCreateDialog and
 * createdTicketNum together decide which dialog is visible.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Support
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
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
import com.weldevel.patient.ui.theme.curaAmber
import com.weldevel.patient.ui.theme.curaEmerald
import com.weldevel.patient.ui.theme.curaSkyPrimary
import com.weldevel.patient.ui.theme.curaViolet
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate200
import com.weldevel.patient.ui.theme.slate50
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate700
import com.weldevel.patient.ui.theme.slate900
import com.weldevel.patient.ui.theme.warmAmber
import kotlinx.coroutines.launch

/**
 * onBack is called only from the top bar's back icon. All other screen state lives in remember
 * blocks below and starts fresh whenever this composable enters composition again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportTicketScreen(
    repository: PatientPortalRepository,
    onBack: () -> Unit
) {
    // The list starts empty until the flow's first emission, so the header and intro card render
    // at once and ticket cards appear when data arrives.
    val tickets by repository.supportTickets.collectAsState(initial = emptyList())
    // This scope is tied to the composable's lifetime. The submit coroutine launched from it is
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    
    var showCreateDialog by remember { mutableStateOf(false) }
    var subject by remember { mutableStateOf("") }
    // Sent unchanged as the ticket category. No control on this screen edits it, so every ticket
    // created here carries this value.
    var category by remember { mutableStateOf("TEST_PREPARATION") }
    var bodyMessage by remember { mutableStateOf("") }
    // True while createSupportTicket is running. It disables Submit and makes the dialog ignore
    // outside dismissal, so repeated taps cannot send a second ticket.
    var isSubmitting by remember { mutableStateOf(false) }
    // Non-null only after a successful create. While it is set, the confirmation dialog is shown;
    // clearing it hides that dialog.
    var createdTicketNum by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Clinical Support Desk", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = pureWhite)
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { showCreateDialog = true },
                containerColor = curaSkyPrimary,
                contentColor = pureWhite
            ) {
                // The button only opens the create dialog. Subject and body from an earlier
                // cancelled or failed attempt still appear, because they are reset only on
                // success.
                Text("Open Support Ticket")
            }
        },
        containerColor = slate50
    ) { paddingVal ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingVal),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The header and intro card are added before the ticket items, so they show even when
            // there are no tickets.
            item {
                Text(
                    "Contact Support",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Black,
                    color = slate900
                )
            }

            item {
                Card(
                    colors = CardDefaults.cardColors(containerColor = pureWhite),
                    shape = RoundedCornerShape(18.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row(
                        modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Decorative icon with a null contentDescription, so screen readers skip
                        // it and read only the text beside it.
                        Icon(Icons.Filled.SupportAgent, contentDescription = null, tint = curaSkyPrimary)
                        Text(
                            text = "Route queries for prep items, lab errors, share keys, or emergency follow-ups directly to your lab's on-call coordinator.",
                            color = slate700,
                            style = MaterialTheme.typography.bodySmall,
                            lineHeight = 16.sp
                        )
                    }
                }
            }

            // Each ticket item remembers its own expanded flag, so tapping one card toggles only
            // that card's thread.
            items(tickets) { ticket ->
                var expanded by remember { mutableStateOf(false) }

                // The whole card is the tap target, and any click on it flips expanded.
                Card(
                    colors = CardDefaults.cardColors(containerColor = pureWhite),
                    shape = RoundedCornerShape(18.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.5.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { expanded = !expanded }
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // weight(1f) gives the icon and text the remaining width. This keeps
                            // the status pill on the right at its own size when the subject is
                            // long.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                modifier = Modifier.weight(1f)
                            ) {
                                Icon(Icons.Filled.Support, contentDescription = null, tint = slate500, modifier = Modifier.size(20.dp))
                                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                    Text(
                                        ticket.subject,
                                        style = MaterialTheme.typography.titleSmall,
                                        fontWeight = FontWeight.SemiBold,
                                        color = slate900
                                    )
                                    // Joins ticket number and category with a middle dot. For
                                    // example, ticket number 42 with category TEST_PREPARATION
                                    // reads "ID: 42 · TEST_PREPARATION".
                                    Text(
                                        "ID: ${ticket.ticketNumber} · ${ticket.category}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = slate500
                                    )
                                }
                            }

                            // Maps the four known status strings to colours. Any other status, for
                            // example "CLOSED", falls through to slate500 and still shows its raw
                            // text.
                            val statusCol = when (ticket.status) {
                                "OPEN" -> warmAmber
                                "PENDING_CLINICIAN_REPLY" -> curaSkyPrimary
                                "PENDING_PATIENT_RESPONSE" -> curaAmber
                                "RESOLVED" -> curaEmerald
                                else -> slate500
                            }
                            // The pill background reuses the status colour at 12% opacity, and the
                            // label is drawn in the full colour on top.
                            Box(
                                modifier = Modifier
                                    .background(statusCol.copy(alpha = 0.12f), RoundedCornerShape(6.dp))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                            ) {
                                // Only PENDING_CLINICIAN_REPLY is relabelled, to "CLINICIAN
                                // REPLY". Other statuses such as PENDING_PATIENT_RESPONSE show as
                                // stored, underscores included.
                                Text(
                                    text = if (ticket.status == "PENDING_CLINICIAN_REPLY") "CLINICIAN REPLY" else ticket.status,
                                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, fontWeight = FontWeight.ExtraBold),
                                    color = statusCol
                                )
                            }
                        }

                        // The thread is composed only while expanded is true, and it animates in
                        // and out on each toggle.
                        AnimatedVisibility(visible = expanded) {
                            Column(
                                modifier = Modifier.padding(top = 16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Messages render in the order the list holds them; nothing here
                                // sorts them.
                                ticket.messages.forEach { msg ->
                                    val isMe = msg.author == "PATIENT"
                                    // A message counts as the patient's only when author equals
                                    // "PATIENT" exactly. Every other author value gets the
                                    // assistant colours and label.
                                    val bubbleColor = if (isMe) curaSkyPrimary.copy(alpha = 0.06f) else slate50
                                    val borderCol = if (isMe) curaSkyPrimary.copy(alpha = 0.2f) else slate200.copy(alpha = 0.6f)

                                    // Every bubble fills the full width. horizontalAlignment moves
                                    // only the text inside the bubble, so patient messages appear
                                    // right-aligned within a full-width box.
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(bubbleColor, RoundedCornerShape(12.dp))
                                            .border(0.8.dp, borderCol, RoundedCornerShape(12.dp))
                                            .padding(12.dp),
                                        horizontalAlignment = if (isMe) Alignment.End else Alignment.Start,
                                        verticalArrangement = Arrangement.spacedBy(4.dp)
                                    ) {
                                        // Non-patient messages show authorName in brackets. For an
                                        // authorName of X, the header reads "Clinical Assistant
                                        // (X)".
                                        Text(
                                            text = if (isMe) "You (Patient)" else "Clinical Assistant (${msg.authorName})",
                                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, fontWeight = FontWeight.Bold),
                                            color = if (isMe) curaSkyPrimary else curaViolet
                                        )
                                        Text(
                                            text = msg.body,
                                            style = MaterialTheme.typography.bodySmall,
                                            color = slate700,
                                            lineHeight = 17.sp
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

    // The dialog is composed only while showCreateDialog is true. Its fields are screen-level
    // state, so their text survives the dialog closing and reopening.
    if (showCreateDialog) {
        // Outside taps and back presses close the dialog only when no submission is running. In
        // the Submit onClick, the blank check repeats the enabled condition, so a tap does nothing
        // unless both fields have non-blank text.
        AlertDialog(
            onDismissRequest = { if (!isSubmitting) showCreateDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        if (subject.isBlank() || bodyMessage.isBlank()) return@Button
                        isSubmitting = true
                        scope.launch {
                            // getOrNull turns a failed result into null. A failure therefore
                            // leaves the dialog open with the typed text intact and Submit enabled
                            // again for a retry, and no error message is shown.
                            val created = repository.createSupportTicket(subject, category, bodyMessage).getOrNull()
                            // Cleared before the outcome is checked, so both success and failure
                            // unlock the form.
                            isSubmitting = false
                            if (created != null) {
                                // Setting the ticket number and clearing showCreateDialog together
                                // swap the create dialog for the confirmation dialog on the next
                                // recomposition.
                                createdTicketNum = created
                                showCreateDialog = false
                                // Only subject and body are cleared; category keeps its value for
                                // the next ticket.
                                subject = ""
                                bodyMessage = ""
                            }
                        }
                    },
                    enabled = !isSubmitting && subject.isNotBlank() && bodyMessage.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(containerColor = curaSkyPrimary)
                ) {
                    Text("Submit Ticket")
                }
            },
            dismissButton = {
                TextButton(onClick = { showCreateDialog = false }) { Text("Cancel") }
            },
            title = { Text("New Clinic Support Ticket", fontWeight = FontWeight.Bold) },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Single-line subject. Blank or whitespace-only input keeps Submit disabled.
                    OutlinedTextField(
                        value = subject,
                        onValueChange = { subject = it },
                        label = { Text("Subject") },
                        placeholder = { Text("e.g. Requesting delayed morning slot") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // The field has a fixed 100dp height and shows at most four lines. Longer text
                    // scrolls inside the field instead of growing the dialog.
                    OutlinedTextField(
                        value = bodyMessage,
                        onValueChange = { bodyMessage = it },
                        label = { Text("Description / Query Details") },
                        placeholder = { Text("Explain your health scenario or booking details...") },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        singleLine = false,
                        maxLines = 4
                    )
                }
            },
            containerColor = pureWhite,
            titleContentColor = slate900,
            textContentColor = slate700
        )
    }

    // Shows the ticket number returned by createSupportTicket. Both Okay and an outside dismissal
    // set createdTicketNum back to null, which removes this dialog.
    createdTicketNum?.let { ticketNum ->
        AlertDialog(
            onDismissRequest = { createdTicketNum = null },
            confirmButton = {
                Button(
                    onClick = { createdTicketNum = null },
                    colors = ButtonDefaults.buttonColors(containerColor = curaEmerald)
                ) { Text("Okay") }
            },
            title = { Text("Ticket Added", fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    "Your support ticket ${ticketNum} has been routed to the attending laboratory coordinator.",
                    color = slate700
                )
            },
            containerColor = pureWhite,
            titleContentColor = slate900,
            textContentColor = slate700
        )
    }
}
