/*
 * Renders one row of a lazy list of dose occurrences. For the given index it takes that
 * occurrence, finds its medication by id and shows a DoseCard with the recorded event and the
 * current time. The stored composable lambda does the work, and invoke only forwards the scope,
 * index, composer and change flags to it.
 */
package com.dorviren.medicinereminder

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.internal.ComposableLambda
import com.dorviren.medicinereminder.data.DoseEvent
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.Medication

class HomeScreenItemContent(
        private val items: List<DoseOccurrence>,
        private val meds: List<Medication>,
        private val events: Map<String?, DoseEvent?>,
        private val onOpen: Function1<DoseOccurrence, Unit>,
        private val onAction: Function2<DoseOccurrence, String?, Unit>,
        private val nowState: MutableLongState
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val occurrence = items[index]
        val med = meds.firstOrNull { it.id == occurrence.medicationId }

        // Occurrences whose medication is no longer in the list render nothing
        if (med != null) {
            DoseCard(
                occurrence = occurrence,
                medication = med,
                event = events[occurrence.key],
                nowMs = nowState.longValue,
                onOpen = onOpen,
                onAction = onAction,
            )
        }
    }

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // Composable lambdas are compiled to ComposableLambda objects taking the composer and change flags
        (content as ComposableLambda)(scope, index, composer, changed)
    }
}
