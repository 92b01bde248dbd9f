/*
 * Suspends the caller until the passed drawer finishes closing.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer4(drawerState: DrawerState) {
    drawerState.close()
}
