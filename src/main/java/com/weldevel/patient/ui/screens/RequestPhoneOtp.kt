/*
 * Asks the repository to send an OTP to the trimmed phone number, then clears loading. It either
 * marks the OTP as requested and shows a status text, or sets the error flag.
 */
package com.weldevel.patient.ui.screens

import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun requestPhoneOtp(
    repository: PatientPortalRepository,
    phoneInput: String,
    isLoading: (Boolean) -> Unit,
    otpRequested: (Boolean) -> Unit,
    statusMessage: (String) -> Unit,
    isError: (Boolean) -> Unit,
) {
    val result = repository.requestOtp(phoneInput.trim())
    isLoading(false)
    if (result.isSuccess) {
        // otpRequested is set only on success; a failed request leaves it unchanged.
        otpRequested(true)
        // Shows the text returned by the repository rather than a fixed message.
        statusMessage(result.getOrDefault("OTP sent to registered number."))
    } else {
        isError(true)
        // Falls back to a fixed text when the failure carries no message.
        statusMessage(result.exceptionOrNull()?.message ?: "Failed to send OTP.")
    }
}
