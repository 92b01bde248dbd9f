/*
 * Navigation key for the login screen, the start key without a stored session.
 */
package com.weldevel.patient

import androidx.navigation3.runtime.NavKey
import kotlinx.serialization.Serializable

@Serializable
data object LoginRoute : NavKey
