/*
 * Click callback, usable wherever a () -> Unit is expected, that switches the repository to one
 * dependent inside a coroutine on the given scope.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.runtime.MutableState

import com.weldevel.patient.data.model.FamilyDependent
import com.weldevel.patient.data.repository.PatientPortalRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SwitchDependentClick(
    private val coroutineScope: CoroutineScope,
    private val repository: PatientPortalRepository,
    private val dep: FamilyDependent,
    private val showFamilyDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            repository.switchDependent(dep.uhid)
            // The dialog closes only after the switch returns; if the switch throws, this line is
            // not reached and the dialog stays open.
            showFamilyDialog.value = false
        }
    }
}
