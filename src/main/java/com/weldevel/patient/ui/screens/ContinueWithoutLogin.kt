/*
 * Suspends until the repository sign-in returns before calling onLoginSuccess, so it must run
 * inside a coroutine.
 */
package com.weldevel.patient.ui.screens

import com.weldevel.patient.data.repository.PatientPortalRepository

// Signs in with the demo patient's UHID and proceeds whatever the result
suspend fun continueWithoutLogin(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit,
) {
    // The result is discarded; no loading, error or status state is set here.
    repository.loginWithUhid("CP-UHID-2026-0007")
    onLoginSuccess()
}
