/*
 * Serializable navigation key with no arguments; one shared instance identifies it.
 */
package com.weldevel.patient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object ProfileRoute : NavKey
