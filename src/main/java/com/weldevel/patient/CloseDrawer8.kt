/*
 * Suspends until the given drawer state reaches closed after animating.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer8(drawerState: DrawerState) {
    drawerState.close()
}
