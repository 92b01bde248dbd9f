/*
 * Renders a short status label in a small extra-bold font, coloured by the chosen StatusTone, each
 * of whose entries carries the one colour used for its text.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.weldevel.patient.ui.theme.AiEmeraldText

enum class StatusTone(val color: Color) {
    Success(AiEmeraldText),
    Critical(Color(0xFFB91C1C))
}

/** A short status label in its tone's colour. */
@Composable
fun MedicalBadge(text: String, tone: StatusTone) {
    Text(text, color = tone.color, fontSize = 9.sp, fontWeight = FontWeight.ExtraBold)
}
