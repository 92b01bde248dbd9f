package com.weldevel.patient.ui.screens

import androidx.compose.runtime.MutableState
import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun requestOtp(
    repository: PatientPortalRepository,
    phoneInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    otpSent: MutableState<Boolean>,
    statusMessage: MutableState<String>,
    isError: MutableState<Boolean>,
) {
    val result = repository.requestOtp(phoneInput.value.trim())
    isLoading.value = false
    if (result.isSuccess) {
        // otpSent is set only on success; a failed request leaves it unchanged.
        otpSent.value = true
        // Shows the text returned by the repository rather than a fixed message.
        statusMessage.value = result.getOrDefault("OTP sent to registered number.")
    } else {
        isError.value = true
        statusMessage.value = result.exceptionOrNull()?.message ?: "Failed to send OTP."
    }
}
