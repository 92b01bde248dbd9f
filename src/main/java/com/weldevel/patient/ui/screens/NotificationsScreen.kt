/*
 * Shows the patient's notifications as a scrolling list of cards inside PortalScaffold, filled
 * from the repository's notifications flow. Each notification's isRead flag decides three things
 * together: the card's background, a dot before the text, and the title's weight. Read and unread
 * cards therefore differ in all three at once.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.CuraSkyLight
import com.weldevel.patient.ui.theme.curaSkyPrimary
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate700
import com.weldevel.patient.ui.theme.slate900

/** Notifications: the patient's notifications, unread ones tinted, bold and marked with a dot. */
@Composable
fun NotificationsScreen(repository: PatientPortalRepository, onBack: () -> Unit) {
    // The repository builds a new flow on every read, so it is read once to fetch once.
    val notificationsFlow = remember(repository) { repository.notifications }
    // Starts from an empty list, so no cards show until the flow emits; each later emission
    // recomposes the list.
    val notifications by notificationsFlow.collectAsState(initial = emptyList())

    PortalScaffold("Notifications", onBack) {
        // Keying by id keeps each card's state with its notification when the list changes order;
        // two notifications sharing an id would make the LazyColumn throw.
        items(notifications, key = { it.id }) { n ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = if (n.isRead) pureWhite else CuraSkyLight)
            ) {
                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
                    // The dot and its spacer are added only for unread items, so a read card's
                    // text starts right at the card's padding.
                    if (!n.isRead) {
                        // The semantics label gives the dot a spoken meaning, since on its own it
                        // is only a coloured circle.
                        Box(
                            Modifier.padding(top = 5.dp).size(8.dp).background(curaSkyPrimary, CircleShape)
                                .semantics { contentDescription = "Unread" }
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    // Weight 1f lets the text column take all the width left after the optional
                    // dot.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(n.title, fontSize = 14.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold, color = slate900)
                        Text(n.message, fontSize = 12.sp, color = slate700)
                        // Category and timestamp are shown exactly as received, joined by a
                        // bullet; the timestamp is not formatted.
                        Text("${n.category} • ${n.timestamp}", fontSize = 10.sp, color = slate500)
                    }
                }
            }
        }
    }
}
