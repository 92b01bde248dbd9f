/*
 * Closes the passed drawer and resumes once it has fully closed.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState

suspend fun closeDrawer7(drawerState: DrawerState) {
    drawerState.close()
}
