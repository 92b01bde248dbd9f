package com.weldevel.patient.ui.screens

import androidx.compose.runtime.MutableState
import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun submitOtpLogin(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
    phoneInput: MutableState<String>,
    otpInput: MutableState<String>,
    isLoading: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    statusMessage: MutableState<String>,
) {
    // The phone is trimmed just as in requestOtp, so both calls send the same number.
    val result = repository.loginWithOtp(
        phoneInput.value.trim(),
        otpInput.value.trim(),
    )
    // Cleared before branching, so both outcomes end loading.
    isLoading.value = false
    if (result.isSuccess) {
        onLoginSuccess()
    } else {
        isError.value = true
        statusMessage.value = result.exceptionOrNull()?.message ?: "Invalid OTP."
    }
}
