package com.weldevel.patient.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldevel.patient.data.DataRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel for the MainScreen.
 */
class MainScreenViewModel(dataRepository: DataRepository) : ViewModel() {

    /**
     * An exception from getData becomes a single Error and ends that collection, so no Success
     * follows it from the same run.
     */
    val uiState: StateFlow<MainScreenUiState> = dataRepository
        .getData()
        // 1. Map the successful result (List<String>)
        // to the Success state.
        .map<List<String>, MainScreenUiState> { MainScreenUiState.Success(it) }
        // 2. The catch operator MUST be applied before stateIn.
        // It catches exceptions from the repository and replaces them
        // with an Error state.
        .catch { emit(MainScreenUiState.Error(it)) }
        // 3. Convert the cold Flow to a hot StateFlow.
        .stateIn(
            scope = viewModelScope,
            // Keep the Flow active as long as the UI is subscribed,
            // plus 5 seconds.
            started = SharingStarted.WhileSubscribed(5_000),
            // 4. The initial state that the StateFlow will hold
            // before the repository emits its first value.
            initialValue = MainScreenUiState.Loading
        )
}
