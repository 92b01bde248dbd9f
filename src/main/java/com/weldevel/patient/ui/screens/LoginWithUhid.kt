/*
 * Signs in by the typed UHID and reports the outcome through callbacks. Success calls
 * onLoginSuccess, and failure raises the error flag and sets a message.
 */
package com.weldevel.patient.ui.screens

import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun loginWithUhid(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
    uhidInput: String,
    isLoading: (Boolean) -> Unit,
    isError: (Boolean) -> Unit,
    statusMessage: (String) -> Unit,
) {
    // Input is trimmed so an ID pasted with stray spaces is still looked up.
    val result = repository.loginWithUhid(uhidInput.trim())
    // Cleared before branching, so both outcomes stop the loading state.
    isLoading(false)
    if (result.isSuccess) {
        onLoginSuccess()
    } else {
        isError(true)
        // The fallback text is used only when the failure carries no message.
        statusMessage(result.exceptionOrNull()?.message ?: "Patient ID not found.")
    }
}
