/*
 * Opens a closed drawer or closes an open one, chosen by the current isOpen state.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

/**
 * Either branch suspends until its animation ends or the coroutine is cancelled.
 */
suspend fun toggleDrawer(drawerState: DrawerState) {
    if (drawerState.isOpen) drawerState.close() else drawerState.open()
}
