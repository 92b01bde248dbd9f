/*
 * Suspends until the given navigation drawer has animated fully closed.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer3(drawerState: DrawerState) {
    drawerState.close()
}
