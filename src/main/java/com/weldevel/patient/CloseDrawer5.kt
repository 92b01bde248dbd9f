/*
 * Closes the given drawer, returning once its closing animation completes.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer5(drawerState: DrawerState) {
    drawerState.close()
}
