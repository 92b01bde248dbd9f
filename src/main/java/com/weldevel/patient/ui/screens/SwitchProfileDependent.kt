/*
 * Suspending action that switches the repository to the UHID held in the current profile state,
 * then closes the family dialog.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.weldevel.patient.data.model.PatientProfile
import com.weldevel.patient.data.repository.PatientPortalRepository

class SwitchProfileDependent(
    private val repository: PatientPortalRepository,
    private val profile: State<PatientProfile>,
    private val showFamilyDialog: MutableState<Boolean>,
) {
    suspend fun run() {
        // The UHID is read when run is called, so it follows the latest profile value.
        val uhid = profile.value.uhid
        repository.switchDependent(uhid)
        showFamilyDialog.value = false
    }
}
