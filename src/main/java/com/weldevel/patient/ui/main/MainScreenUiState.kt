package com.weldevel.patient.ui.main

/**
 * A sealed interface to represent the UI state of the MainScreen
 */
sealed interface MainScreenUiState {
    /**
     * The UI is still loading initial data.
     */
    object Loading : MainScreenUiState

    /**
     * The UI has successfully loaded data.
     *
     * @param data The list of strings to display.
     */
    data class Success(val data: List<String>) : MainScreenUiState

    /**
     * An error occurred while loading data.
     */
    data class Error(val throwable: Throwable) : MainScreenUiState
}
