/*
 * Logs in with the trimmed phone and OTP. Success calls onLoginSuccess; failure sets the error
 * flag and shows the repository's message or a fixed fallback.
 */
package com.weldevel.patient.ui.screens

import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun verifyOtp(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
    phoneInput: String,
    otpInput: String,
    isLoading: (Boolean) -> Unit,
    isError: (Boolean) -> Unit,
    statusMessage: (String) -> Unit,
) {
    // The phone is trimmed just as in requestPhoneOtp, so both calls send the same number.
    val result = repository.loginWithOtp(
        phoneInput.trim(),
        otpInput.trim(),
    )
    // Cleared before branching, so both outcomes end loading.
    isLoading(false)
    if (result.isSuccess) {
        onLoginSuccess()
    } else {
        isError(true)
        // isError is never reset to false here.
        statusMessage(result.exceptionOrNull()?.message ?: "Invalid OTP.")
    }
}
