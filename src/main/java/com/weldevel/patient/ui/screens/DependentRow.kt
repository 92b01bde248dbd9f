/*
 * Draws one family dependent as a row: a relationship icon, then the name, relationship and UHID,
 * and an "Active" badge when the caller's flag is set. The row keeps no state of its own and shows
 * only the dependent and flag passed to it.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldevel.patient.data.model.FamilyDependent
import com.weldevel.patient.ui.theme.curaSkyPrimary
import com.weldevel.patient.ui.theme.slate600
import com.weldevel.patient.ui.theme.slate900

class DependentRow(
    private val dep: FamilyDependent,
    private val isDepActive: Boolean,
) {
    @Composable
    fun Content() {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The relationship is lowercased before matching, so "Spouse" and "SPOUSE" both pick
            // the ring; any other value, including an empty one, falls back to the group icon.
            Text(
                text = when (dep.relationship.lowercase()) {
                    "spouse"  -> "💍"
                    "child"   -> "👶"
                    "mother"  -> "👩"
                    "father"  -> "👨"
                    else      -> "👥"
                },
                fontSize = 20.sp,
            )
            Spacer(Modifier.width(10.dp))
            // Weight 1 gives the text column all the width left after the icon, spacer and badge,
            // which pushes the badge to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "${dep.name} (${dep.relationship})",
                    color = slate900, fontSize = 13.sp, fontWeight = FontWeight.Bold
                )
                Text("UHID: ${dep.uhid} • Dependent", color = slate600, fontSize = 11.sp)
            }
            if (isDepActive) {
                Text("✓ Active", color = curaSkyPrimary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
