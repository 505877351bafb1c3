/*
 * Draws a Monday-first month calendar inside a column: a navigation row, a weekday header, then
 * week rows of day buttons. Every tap, including the navigation buttons, reports an ISO date
 * string through onDate. The caller owns the selected day and the shown month and must pass them
 * back in. Each day cell counts TAKEN events for the given medication ids whose scheduled time
 * falls on that date in zone, and passes the count to HistoryDayLabel.
 */
package com.dorviren.medicinereminder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorviren.medicinereminder.data.MedicineSnapshot

import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

@Composable
internal fun ColumnScope.HistoryLargeSectionContent(
    month: YearMonth,
    onDate: (String) -> Unit,
    selectedDay: LocalDate,
    snapshot: MedicineSnapshot,
    medIds: Set<Long>,
    zone: ZoneId
) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
        // Month steps start from selectedDay rather than month, and minusMonths clamps the day, so
        // March 31 becomes the last day of February.
        TextButton(onClick = { onDate(selectedDay.minusMonths(1).toString()) }) { Text("<") }
        TextButton(onClick = { onDate(LocalDate.now().toString()) }) { Text("Today") }
        TextButton(onClick = { onDate(selectedDay.plusMonths(1).toString()) }) { Text(">") }
    }
    val first = month.atDay(1)
    // Number of empty cells before the 1st, with weeks starting on Monday
    val offset = first.dayOfWeek.value - 1
    val days = month.lengthOfMonth()
    Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
        listOf("M", "T", "W", "T", "F", "S", "S").forEach { label ->
            Text(label, Modifier.weight(1f), fontSize = 11.sp)
        }
    }
    // Number of week rows needed to cover the leading offset and all days
    val rows = (offset + days + 6) / 7
    // With a month starting on Sunday, offset is 6, so 31 days need (6 + 31 + 6) / 7 = 6 rows.
    repeat(rows) { row ->
        Row(Modifier.fillMaxWidth(), Arrangement.Start, Alignment.Top) {
            // The cell index is shifted by offset, so with offset 2, row 0 column 0 gives day -1
            // and column 2 gives day 1.
            repeat(7) { col ->
                val dayNum = row * 7 + col - offset + 1
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Cells outside the month stay as empty weighted boxes so the seven columns
                    // stay aligned.
                    if (dayNum !in 1..days) return@Box
                    // Every visible day rescans the whole event list, so the work grows with the
                    // number of events times the number of days.
                    val date = month.atDay(dayNum)
                    // Taken doses of the selected medications scheduled on this day
                    val taken = snapshot.events.count { event ->
                        event.medicationId in medIds && event.status == "TAKEN" &&
                            Instant.ofEpochMilli(event.scheduledAt).atZone(zone).toLocalDate() == date
                    }
                    // Only the button for selectedDay uses the primary color; every other day uses
                    // onSurface.
                    TextButton(
                        onClick = { onDate(date.toString()) },
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(0.dp),
                        colors = ButtonDefaults.textButtonColors(contentColor = if (date == selectedDay) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                    ) {
                        HistoryDayLabel(dayNum, date, selectedDay, taken)
                    }
                }
            }
        }
    }
}
