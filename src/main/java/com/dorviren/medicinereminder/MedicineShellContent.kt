/*
 * Routes the shell's current page string to one screen composable and wires each screen's
 * callbacks to the shared state holders passed in by the caller. Navigation works by writing a new
 * string into pageState, and reading pageState.value during composition makes the body recompose
 * to the new screen. Medicine ids travel between pages through the detail and edit id holders,
 * where an edit id of -1 means a new medicine. Data changes go through the view model, and save
 * and delete only navigate once the view model runs their completion lambdas.
 */
package com.dorviren.medicinereminder

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dorviren.medicinereminder.data.AppLock
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.MedicineSnapshot

/** Body of the medicine shell: shows the screen for the current page inside the scaffold padding. */
internal class MedicineShellContent(
    private val snapshot: MedicineSnapshot,
    private val currentProfileId: Long,
    private val profileIdState: MutableLongState,
    private val editMedicineIdState: MutableLongState,
    private val pageState: MutableState<String>,
    private val detailMedicineIdState: MutableLongState,
    private val viewModel: MedicineViewModel,
    private val dateState: MutableState<String>,
    private val context: Context,
    private val confirmationState: MutableState<Pair<DoseOccurrence, String>?>,
    private val unlockedState: MutableState<Boolean>,
) {
    /**
     * Operator invoke lets the caller use an instance like a composable function, passing it the
     * scaffold's inner padding.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Padding comes before fillMaxSize, so the screen fills only the area left inside the
        // scaffold's insets.
        val modifier = Modifier
            .padding(innerPadding)
            .fillMaxSize()
        Box(
            modifier = modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Side effects by page: toggling the lock sets unlockedState to the opposite of the
            // lock's current state, so it becomes false once the lock is enabled. Form back
            // navigation depends on the edit id. Adding sets it to -1, so back goes to home.
            // Editing from the detail page copies that page's id, for example 7, so back returns
            // to detail. Home and history both store a confirmation pair of dose and result, which
            // the caller reacts to.
            when (pageState.value) {
                "settings" -> SettingsScreen(
                    s = snapshot,
                    vm = viewModel,
                    onLockChanged = {
                        unlockedState.value = !AppLock.enabled(context)
                    },
                )

                "history" -> HistoryScreen(
                    s = snapshot,
                    profileId = currentProfileId,
                    date = dateState.value,
                    onDate = { dateState.value = it },
                    onAction = { dose, result -> confirmationState.value = dose to result },
                )

                "profiles" -> ProfileScreen(
                    s = snapshot,
                    selectedId = currentProfileId,
                    onSelect = { profileIdState.longValue = it; pageState.value = "home" },
                    onAdd = viewModel::addProfile,
                    onDelete = viewModel::deleteProfile,
                )

                "form" -> MedicationForm(
                    snapshot = snapshot,
                    profileId = currentProfileId,
                    medicationId = editMedicineIdState.longValue,
                    onBack = { pageState.value = if (editMedicineIdState.longValue > 0L) "detail" else "home" },
                    onSave = { med, sched ->
                        viewModel.saveMedication(med, sched) {
                            // This runs as the completion lambda given to saveMedication, so the
                            // form stays on screen until the view model invokes it.
                            pageState.value = "home"
                        }
                    },
                )

                "detail" -> MedicineDetailScreen(
                    snapshot = snapshot,
                    medicationId = detailMedicineIdState.longValue,
                    onBack = { pageState.value = "home" },
                    onEdit = {
                        editMedicineIdState.longValue = detailMedicineIdState.longValue
                        pageState.value = "form"
                    },
                    onPause = viewModel::setActive,
                    onDelete = {
                        viewModel.deleteMedication(detailMedicineIdState.longValue) {
                            // The id is read when delete is tapped, and the page only returns home
                            // when the view model calls this completion lambda.
                            pageState.value = "home"
                        }
                    },
                )

                "home" -> HomeScreen(
                    snapshot = snapshot,
                    activeProfileId = currentProfileId,
                    onActiveProfileChange = { profileIdState.longValue = it },
                    onAddMedication = {
                        editMedicineIdState.longValue = -1L
                        pageState.value = "form"
                    },
                    onEditMedication = {
                        detailMedicineIdState.longValue = it
                        pageState.value = "detail"
                    },
                    onDoseConfirm = { dose, result -> confirmationState.value = dose to result },
                )

                // Unknown pages show nothing.
                else -> {}
            }
        }
    }

}
