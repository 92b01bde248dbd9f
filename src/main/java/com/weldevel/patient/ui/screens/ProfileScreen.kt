/*
 * Shows the active profile's details in a card and offers a dialog that lists the primary patient
 * and the family dependents, from which another profile can be chosen. Profile and family are
 * collected from repository flows. The primary patient is held in local state once found, so the
 * dialog can still list them after a dependent becomes active. Clicks on the dialog rows start the
 * switch through SwitchProfileDependent and SwitchDependentClick, and both are given the dialog
 * flag.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldevel.patient.data.model.PatientProfile
import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.curaSkyPrimary
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate500
import com.weldevel.patient.ui.theme.slate600
import com.weldevel.patient.ui.theme.slate900
import kotlinx.coroutines.launch

/** Profile: the active profile's details, and a family dialog that switches between profiles. */
@Composable
fun ProfileScreen(repository: PatientPortalRepository, onBack: () -> Unit) {
    // Null until the profile flow emits; a loading line is shown in the meantime.
    val profile by repository.profile.collectAsState(initial = null)
    val family by repository.familyDependents.collectAsState(initial = emptyList())
    // Held with remember, so it survives recomposition but not leaving the screen; the dialog
    // starts closed each time.
    val showFamilyDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // The signed-in patient: the first profile shown here that is none of the family's dependents.
    val primary = remember { mutableStateOf<PatientProfile?>(null) }
    // Runs again whenever profile or family changes. Once primary is set it is never replaced, and
    // a profile whose uhid appears among the dependents is never taken, so switching to a
    // dependent does not make them primary. Until a non-dependent profile has been seen, primary
    // stays null and the dialog has no self row.
    LaunchedEffect(profile, family) {
        val p = profile
        if (primary.value == null && p != null && family.none { it.uhid == p.uhid }) primary.value = p
    }

    PortalScaffold("Profile", onBack) {
        val p = profile
        if (p == null) {
            item { Text("Loading profile…", color = slate500) }
            // Ends the list early, so neither the details nor the switch button appear before a
            // profile exists.
            return@PortalScaffold
        }
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = pureWhite)
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Fields are listed as label and value pairs so every row shares the same
                    // 120dp label column; age is turned into text and isVerified into Yes or No.
                    listOf(
                        "Name" to p.name,
                        "UHID" to p.uhid,
                        "Age" to p.age.toString(),
                        "Gender" to p.gender,
                        "Blood Group" to p.bloodGroup,
                        "Phone" to p.phone,
                        "Email" to p.email,
                        "Address" to p.address,
                        "Emergency Contact" to p.emergencyContact,
                        "Preferred Lab" to p.preferredLab,
                        "Verified" to if (p.isVerified) "Yes ✓" else "No"
                    ).forEach { (label, value) ->
                        Row(Modifier.fillMaxWidth()) {
                            Text(label, fontSize = 12.sp, color = slate500, modifier = Modifier.width(120.dp))
                            // A blank value shows a dash instead of an empty cell, e.g. an empty
                            // blood group reads "—".
                            Text(value.ifBlank { "—" }, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = slate900)
                        }
                    }
                }
            }
        }
        item {
            Button(
                onClick = { showFamilyDialog.value = true },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = curaSkyPrimary)
            ) { Text("Switch Family Profile") }
        }
    }

    // Dismissing the dialog and pressing Close both only clear the flag.
    if (showFamilyDialog.value) {
        AlertDialog(
            onDismissRequest = { showFamilyDialog.value = false },
            confirmButton = { TextButton(onClick = { showFamilyDialog.value = false }) { Text("Close") } },
            title = { Text("Family Profiles", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    // The self row appears only once primary is known.
                    primary.value?.let { me ->
                        val primaryState = rememberUpdatedState(me)
                        // The click passes the State from rememberUpdatedState rather than me, so
                        // the launched work reads the latest primary value when it runs.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { scope.launch { SwitchProfileDependent(repository, primaryState, showFamilyDialog).run() } }
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("👤", fontSize = 20.sp)
                            Spacer(Modifier.width(10.dp))
                            Column(Modifier.weight(1f)) {
                                Text("${me.name} (You)", color = slate900, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text("UHID: ${me.uhid} • Primary", color = slate600, fontSize = 11.sp)
                            }
                            // Active is judged by comparing uhids with the current profile, so the
                            // mark moves as soon as the flow emits the new profile.
                            if (profile?.uhid == me.uhid) {
                                Text("✓ Active", color = curaSkyPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                    // Each dependent row gets its click handler from SwitchDependentClick and is
                    // marked active when its uhid matches the current profile.
                    family.forEach { dep ->
                        Column(Modifier.fillMaxWidth().clickable(onClick = SwitchDependentClick(scope, repository, dep, showFamilyDialog))) {
                            DependentRow(dep, isDepActive = dep.uhid == profile?.uhid).Content()
                        }
                    }
                }
            },
            containerColor = pureWhite
        )
    }
}
