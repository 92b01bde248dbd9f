package com.weldevel.patient.ui.screens

import androidx.compose.runtime.MutableState
import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun submitRegistration(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
    signupName: MutableState<String>,
    signupPhone: MutableState<String>,
    signupAge: MutableState<String>,
    signupGender: MutableState<String>,
    signupEmail: MutableState<String>,
    signupAddress: MutableState<String>,
    signupPassword: MutableState<String>,
    isLoading: MutableState<Boolean>,
    isError: MutableState<Boolean>,
    statusMessage: MutableState<String>,
) {
    // Only name, phone, email and address are trimmed; an age of " 25" is not a number and becomes
    // 30, and the password keeps its spaces.
    val result = repository.registerPatient(
        signupName.value.trim(),
        signupPhone.value.trim(),
        // Falls back to 30 when the age field isn't a number
        signupAge.value.toIntOrNull() ?: 30,
        signupGender.value,
        signupEmail.value.trim(),
        signupAddress.value.trim(),
        signupPassword.value,
    )
    // Cleared before branching, so either outcome ends loading.
    isLoading.value = false
    if (result.isSuccess) {
        onLoginSuccess()
    } else {
        isError.value = true
        statusMessage.value = result.exceptionOrNull()?.message ?: "Registration failed."
    }
}
