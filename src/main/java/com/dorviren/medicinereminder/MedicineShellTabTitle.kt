/*
 * Draws one tab title in small text, coloured primary when it is the current page and onSurface
 * otherwise. Each tab reads the same shared page state, so changing that value recolours every
 * title at once.
 */
package com.dorviren.medicinereminder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.unit.sp

internal class MedicineShellTabTitle(private val id: String, private val title: String, private val pageState: MutableState<String>) : Function3<RowScope, Composer, Int, Unit> {
    private val content: @Composable RowScope.() -> Unit = {
        val selected = (pageState.value == id)
        Text(
            text = title,
            fontSize = 11.sp,
            color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
        )
    }

    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Composable lambdas are compiled to ComposableLambda objects taking the composer and change flags
        (content as ComposableLambda)(scope, composer, changed)
    }
}
