/*
 * Wraps DrawerState.close so drawer item clicks can await closing before navigating.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer finishes closing; call from a coroutine scope.
 */
suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
