/*
 * Serializable navigation key carrying a booking ID; title defaults to "Report".
 */
package com.weldevel.patient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data class PdfViewerRoute(val bookingId: String, val reportTitle: String = "Report") : NavKey
