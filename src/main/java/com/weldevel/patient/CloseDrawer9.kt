/*
 * Animates the supplied drawer closed, suspending the caller until done.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer9(drawerState: DrawerState) {
    drawerState.close()
}
