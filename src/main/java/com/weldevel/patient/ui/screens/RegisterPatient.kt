/*
 * Submits the sign-up fields to the repository and reports the outcome through callbacks: loading
 * is cleared first, then success calls onLoginSuccess, and failure sets the error flag and a
 * status message.
 */
package com.weldevel.patient.ui.screens

import com.weldevel.patient.data.repository.PatientPortalRepository

suspend fun registerPatient(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
    signupName: String,
    signupPhone: String,
    signupAge: String,
    signupGender: String,
    signupEmail: String,
    signupAddress: String,
    signupPassword: String,
    isLoading: (Boolean) -> Unit,
    isError: (Boolean) -> Unit,
    statusMessage: (String) -> Unit,
) {
    // Only name, phone, email and address are trimmed; an age of " 25" is not a number and becomes
    // 30, and the password keeps its spaces.
    val result = repository.registerPatient(
        signupName.trim(),
        signupPhone.trim(),
        // Falls back to 30 when the age field isn't a number
        signupAge.toIntOrNull() ?: 30,
        signupGender,
        signupEmail.trim(),
        signupAddress.trim(),
        signupPassword,
    )
    // Cleared before branching, so either outcome ends loading.
    isLoading(false)
    // isError is never set back to false here.
    if (result.isSuccess) {
        onLoginSuccess()
    } else {
        isError(true)
        // Shows the exception's message when there is one, otherwise a fixed fallback text.
        statusMessage(result.exceptionOrNull()?.message ?: "Registration failed.")
    }
}
