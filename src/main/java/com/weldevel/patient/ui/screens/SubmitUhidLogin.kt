package com.weldevel.patient.ui.screens

import androidx.compose.runtime.MutableState
import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun submitUhidLogin(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
    uhidInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    statusMessage: MutableState<String>,
) {
    // Input is trimmed so an ID pasted with stray spaces is still looked up.
    val result = repository.loginWithUhid(uhidInput.value.trim())
    // Cleared before branching, so both outcomes stop the loading state.
    isLoading.value = false
    if (result.isSuccess) {
        onLoginSuccess()
    } else {
        isError.value = true
        statusMessage.value = result.exceptionOrNull()?.message ?: "Patient ID not found."
    }
}
