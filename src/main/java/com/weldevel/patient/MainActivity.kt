/*
 * Hosts the app's one activity. It builds a single repository against the server URL resource and
 * hands it to a Compose tree where a modal drawer wraps a NavDisplay driven by a back stack of
 * route keys. The start key depends on whether a session exists. Drawer items cut the stack back
 * to home plus the chosen screen, and a successful login replaces the whole stack with home. A
 * produced connectivity flag shows an offline banner above every screen. Every screen gets the
 * same repository and the same onBack, which pops the top key.
 */
package com.weldevel.patient

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.weldevel.patient.data.network.WeldeVelApiClient
import com.weldevel.patient.data.repository.DefaultPatientPortalRepository
import com.weldevel.patient.ui.main.MainScreen
import com.weldevel.patient.ui.main.MainScreenViewModel
import com.weldevel.patient.ui.screens.BillingScreen
import com.weldevel.patient.ui.screens.HealthTrendsScreen
import com.weldevel.patient.ui.screens.LoginScreen
import com.weldevel.patient.ui.screens.NotificationsScreen
import com.weldevel.patient.ui.screens.PdfViewerScreen
import com.weldevel.patient.ui.screens.ProfileScreen
import com.weldevel.patient.ui.screens.ReportsScreen
import com.weldevel.patient.ui.screens.SupportTicketScreen
import com.weldevel.patient.ui.theme.CuraRose
import com.weldevel.patient.ui.theme.PureWhite
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The repository is built inside onCreate, so each new activity instance, for example
        // after a configuration change, gets its own; it reaches screens only as a parameter.
        val repository = DefaultPatientPortalRepository(applicationContext, WeldeVelApiClient(getString(R.string.server_url)))
        setContent {
            MaterialTheme { PatientApp(repository) }
        }
    }
}

/**
 * List order is the order of the drawer rows, and each label is paired with the key pushed when
 * its row is tapped; HomeRoute gets special handling in the click handler below.
 */
private val drawerItems = listOf(
    "Home" to HomeRoute,
    "Reports" to ReportsRoute,
    "Health Trends" to HealthTrendsRoute,
    "Billing" to BillingRoute,
    "Support" to SupportRoute,
    "Profile" to ProfileRoute,
    "Notifications" to NotificationsRoute,
)

@Composable
fun PatientApp(repository: DefaultPatientPortalRepository) {
    // The start key is chosen only when the stack is first created; after that, signing in or out
    // changes the screen only through explicit edits to backStack.
    val backStack = rememberNavBackStack(if (repository.isUserLoggedIn()) HomeRoute else LoginRoute)
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Starts at true so the offline banner does not appear before the first check, then takes
    // checkCurrent's answer and registers a callback on the default network; awaitDispose
    // unregisters it when PatientApp leaves composition, so the callback does not outlive the
    // screen.
    val isOnline by produceState(initialValue = true) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        value = checkCurrent(connectivityManager)
        val callback = IsOnlineCallback(this, connectivityManager)
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitDispose { connectivityManager.unregisterNetworkCallback(callback) }
    }
    // removeLastOrNull returns null instead of throwing when the stack is already empty.
    val onBack: () -> Unit = { backStack.removeLastOrNull() }

    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = backStack.lastOrNull() != LoginRoute,
        drawerContent = {
            ModalDrawerSheet {
                drawerItems.forEach { (label, route) ->
                    NavigationDrawerItem(
                        label = { Text(label) },
                        selected = backStack.lastOrNull() == route,
                        onClick = {
                            scope.launch {
                                // The drawer finishes closing before the stack changes. Example:
                                // with the stack [Home, Reports, PdfViewerRoute], tapping Billing
                                // keeps only Home and then pushes Billing, giving [Home, Billing];
                                // tapping Home leaves [Home].
                                closeDrawer(drawerState)
                                // Every screen opens above home, so Back always returns there.
                                backStack.retainAll(listOf(HomeRoute))
                                if (route != HomeRoute) backStack.add(route)
                            }
                        }
                    )
                }
                // Never shown as selected; the drawer, repository and back stack are all handed to
                // closeDrawerAndLogout inside the drawer's coroutine scope.
                NavigationDrawerItem(
                    label = { Text("Log out") },
                    selected = false,
                    onClick = { scope.launch { closeDrawerAndLogout(drawerState, repository, backStack) } }
                )
            }
        }
    ) {
        Column {
            // Modifier order matters: the background is drawn before statusBarsPadding, so the
            // rose band extends under the status bar while the text sits below it.
            if (!isOnline) {
                Text(
                    "You are offline. Data shown may be out of date.",
                    color = PureWhite,
                    modifier = Modifier.fillMaxWidth().background(CuraRose).statusBarsPadding().padding(8.dp)
                )
            }
            // Only the top key is rendered, and a key with no matching entry falls through to
            // UnknownScreen.
            NavDisplay(
                backStack = backStack,
                onBack = onBack,
                entryProvider = entryProvider(fallback = UnknownScreen) {
                    entry<LoginRoute>(clazzContentKey = DefaultContentKey1) {
                        // Clearing before adding home means Back from home leaves the app instead
                        // of returning to login.
                        LoginScreen(repository, onLoginSuccess = {
                            backStack.clear()
                            backStack.add(HomeRoute)
                        })
                    }
                    entry<HomeRoute>(clazzContentKey = DefaultContentKey2) {
                        // viewModel runs the factory only when its owner has no stored
                        // MainScreenViewModel yet; the menu icon opens the drawer in the shared
                        // coroutine scope.
                        MainScreen(viewModel { MainScreenViewModel(repository) }, onMenu = { scope.launch { openDrawer(drawerState) } })
                    }
                    entry<ReportsRoute>(clazzContentKey = DefaultContentKey3) {
                        // Reports is the only screen that can push keys of its own choosing, such
                        // as a PdfViewerRoute, which stack above it and are popped by onBack.
                        ReportsScreen(repository, onBack, onNavigate = { backStack.add(it) })
                    }
                    entry<HealthTrendsRoute>(clazzContentKey = DefaultContentKey4) { HealthTrendsScreen(repository, onBack) }
                    entry<BillingRoute>(clazzContentKey = DefaultContentKey5) { BillingScreen(repository, onBack) }
                    entry<SupportRoute>(clazzContentKey = DefaultContentKey6) { SupportTicketScreen(repository, onBack) }
                    entry<ProfileRoute>(clazzContentKey = DefaultContentKey7) { ProfileScreen(repository, onBack) }
                    entry<NotificationsRoute>(clazzContentKey = DefaultContentKey8) { NotificationsScreen(repository, onBack) }
                    // The only entry that reads the key instance, because the viewer needs the
                    // route's own data.
                    entry<PdfViewerRoute>(clazzContentKey = DefaultContentKey9) { route -> PdfViewerScreen(repository, route, onBack) }
                }
            )
        }
    }
}
