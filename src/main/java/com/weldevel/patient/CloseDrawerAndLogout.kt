/*
 * Closes the drawer, logs out through the repository, then swaps the whole back stack for the
 * login route.
 */
package com.weldevel.patient

import androidx.compose.material3.DrawerState
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import com.weldevel.patient.data.repository.DefaultPatientPortalRepository

suspend fun closeDrawerAndLogout(
    drawerState: DrawerState,
    repository: DefaultPatientPortalRepository,
    backStack: NavBackStack<NavKey>,
) {
    drawerState.close()
    repository.logout()
    // Cleared first so LoginRoute ends up as the only entry.
    backStack.clear()
    backStack.add(LoginRoute)
}
