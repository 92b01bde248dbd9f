/*
 * Draws the home screen from MainScreenViewModel's uiState flow: a top bar whose menu button calls
 * onMenu, and below it a spinner, an error line or the list of report names, depending on the
 * state. Collection is lifecycle-aware, pausing while the screen is below STARTED, and the
 * composable holds no state of its own; loading and errors come only from the view model.
 */
package com.weldevel.patient.ui.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldevel.patient.ui.theme.CuraRose
import com.weldevel.patient.ui.theme.PureWhite
import com.weldevel.patient.ui.theme.Slate50
import com.weldevel.patient.ui.theme.Slate500
import com.weldevel.patient.ui.theme.Slate900

/** Home: the signed-in patient's report names, as MainScreenViewModel's state gives them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: MainScreenViewModel, onMenu: () -> Unit) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("WeldeVel Patient", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onMenu) { Icon(Icons.Filled.Menu, contentDescription = "Menu") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = PureWhite)
            )
        },
        containerColor = Slate50
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopCenter) {
            // Copying into a local val lets the is-branches smart-cast, which the delegated
            // uiState cannot.
            when (val state = uiState) {
                MainScreenUiState.Loading -> CircularProgressIndicator(Modifier.padding(24.dp))
                is MainScreenUiState.Error -> Text("Could not load your reports: ${state.throwable.message}", color = CuraRose, modifier = Modifier.padding(16.dp))
                is MainScreenUiState.Success -> LazyColumn(contentPadding = PaddingValues(16.dp)) {
                    item { Text("Your Reports", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Slate900) }
                    // A successful but empty list still shows the header, followed by this
                    // placeholder.
                    if (state.data.isEmpty()) item { Text("No reports yet.", color = Slate500) }
                    // No item keys are given, so rows are identified by position.
                    items(state.data) { name -> Text("🧪 $name", color = Slate900, modifier = Modifier.padding(vertical = 6.dp)) }
                }
            }
        }
    }
}
