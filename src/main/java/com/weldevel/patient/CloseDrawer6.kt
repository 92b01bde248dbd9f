/*
 * Suspends while the supplied drawer animates to its closed state.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer6(drawerState: DrawerState) {
    drawerState.close()
}
