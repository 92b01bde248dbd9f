/*
 * Supplies the common frame of portal screens: a Material 3 Scaffold whose top bar holds a
 * one-line title and a navigation button that calls onBack, and whose body is a LazyColumn filled
 * by the caller's content lambda. Screens add their cards as items inside that lambda.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldevel.patient.ui.theme.pureWhite
import com.weldevel.patient.ui.theme.slate50

/**
 * The frame of a portal screen: a titled top bar with Back, over a scrolling column of cards.
 * backContent draws the Back button; an arrow unless a screen brings its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PortalScaffold(
    title: String,
    onBack: () -> Unit,
    backContent: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") },
    content: LazyListScope.() -> Unit
) {
    // A long title is cut to one line with an ellipsis. The Scaffold's inner padding goes onto the
    // LazyColumn so the first item is not drawn under the top bar; contentPadding then adds 16dp
    // on every side, and spacedBy puts 12dp between items.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = onBack, content = backContent) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = pureWhite)
            )
        },
        containerColor = slate50
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content
        )
    }
}
