/*
 * The home page: the profile switch, the add button, today's doses of the active profile as
 * DoseCards in a lazy list (joined through the HomeScreenItem classes), and the profile's
 * medicines, each opening its detail.
 */
package com.dorviren.medicinereminder

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorviren.medicinereminder.data.DoseEvent
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.Medication
import com.dorviren.medicinereminder.data.MedicineSnapshot
import com.dorviren.medicinereminder.data.ScheduleCalculator
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.delay

@Composable
fun HomeScreen(
    snapshot: MedicineSnapshot,
    activeProfileId: Long,
    onActiveProfileChange: (Long) -> Unit,
    onAddMedication: () -> Unit,
    onEditMedication: (Long) -> Unit,
    onDoseConfirm: (DoseOccurrence, String) -> Unit,
) {
    // Today's window runs from local midnight to the next local midnight, both taken from
    // atStartOfDay. On a day with a clock change it spans 23 or 25 hours rather than a fixed
    // 86,400,000 ms.
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val start = today.atStartOfDay(zone).toInstant().toEpochMilli()
    val end = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
    // Only the active profile's medicines are kept, and their ids as a set then filter the
    // schedules, so schedules of other profiles' medicines never reach the dose list.
    val medicines = snapshot.medicines.filter { it.profileId == activeProfileId }
    val medicineIds = medicines.map { it.id }.toSet()
    // Each remaining schedule is expanded into its occurrences inside today's window. The lists of
    // all schedules are merged and sorted by scheduledAt, so the cards run in time order whatever
    // schedule they came from.
    val doses = snapshot.schedules.filter { it.medicationId in medicineIds }
        .flatMap { ScheduleCalculator.occurrences(it, start, end, zone) }
        .sortedBy { it.scheduledAt }
    // Events are looked up by dose key; if two events shared a key, associateBy would keep the
    // last one.
    val events = snapshot.events.associateBy<DoseEvent, String?> { it.doseKey }
    // The clock that the cards compare their dose times with moves on while the page is shown.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop starts once when the page enters composition and is cancelled at its
    // delay when the page leaves. Each tick replaces now, so a card can turn from Upcoming to Due
    // up to a minute after its time.
    LaunchedEffect(Unit) { while (true) { delay(60_000); now.longValue = System.currentTimeMillis() } }
    // The open callback reduces a dose to its medicationId for onEditMedication, and the action
    // callback forwards only non-null statuses. now goes in as the state object rather than its
    // current value.
    val itemContent = HomeScreenItemContent(doses, medicines, events, { onEditMedication(it.medicationId) }, { dose, status -> if (status != null) onDoseConfirm(dose, status) }, now)

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // One chip per profile, selected when it matches activeProfileId. A tap only reports
            // the id upward, so the caller decides the active profile.
            snapshot.profiles.forEach { profile ->
                FilterChip(selected = profile.id == activeProfileId, onClick = { onActiveProfileChange(profile.id) }, label = { Text("${profile.icon} ${profile.displayName}") })
            }
        }
        Button(onClick = onAddMedication, modifier = Modifier.fillMaxWidth()) { Text(tx("+ ဆေးအသစ်ထည့်ရန်", "+ Add medication")) }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(vertical = 10.dp)) {
            item { Text(tx("ယနေ့ သောက်ရန်", "Today's doses"), fontSize = 19.sp, fontWeight = FontWeight.Bold) }
            if (doses.isEmpty()) item { Text(tx("ယနေ့ သောက်ရန် ဆေးမရှိပါ။", "No doses today."), Modifier.padding(vertical = 12.dp)) }
            // The unchecked cast is needed because HomeScreenItemsKey is passed as the key
            // function. Keys built from each occurrence's key let a card keep its state when the
            // list changes, and they must be unique, since a lazy list refuses repeated keys.
            @Suppress("UNCHECKED_CAST")
            items(
                count = doses.size,
                key = HomeScreenItemsKey({ (it as DoseOccurrence).key }, doses) as (Int) -> Any,
                contentType = HomeScreenItemsContentType(HomeScreenItemsDefaultKey, doses),
            ) { index -> itemContent(this, index, currentComposer, 0) }
            item { Text(tx("ဆေးစာရင်း", "Medicines"), fontSize = 19.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 14.dp)) }
            medicines.forEach { medicine ->
                item { OutlinedButton(onClick = { onEditMedication(medicine.id) }, modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) { Text("💊 ${medicine.name}") } }
            }
        }
    }
}

/** One dose of today: the medicine, the time, its state by the recorded event or nowMs, and Taken / Skip. */
@Composable
fun DoseCard(
    occurrence: DoseOccurrence,
    medication: Medication,
    event: DoseEvent?,
    nowMs: Long,
    onOpen: (DoseOccurrence) -> Unit,
    onAction: (DoseOccurrence, String) -> Unit,
) {
    // A recorded event's status always wins; without one the card shows Due once scheduledAt <=
    // nowMs and Upcoming before. For an 08:00 dose, nowMs at 07:59 gives Upcoming, and the first
    // tick at or after 08:00 gives Due.
    val state = event?.status ?: if (occurrence.scheduledAt <= nowMs) tx("⏰ သောက်ရန်အချိန်ရောက်ပြီ", "⏰ Due") else tx("လာမည့်အချိန်", "Upcoming")
    Card(onClick = { onOpen(occurrence) }, modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Column(Modifier.padding(14.dp)) {
            Text(medication.name, fontWeight = FontWeight.Bold)
            Text(medication.dose)
            Text(Instant.ofEpochMilli(occurrence.scheduledAt).atZone(ZoneId.systemDefault()).toLocalTime().toString(), fontSize = 12.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                // Each button sends a fixed status string and is disabled only when the recorded
                // event already has that status. With no event both are active, and a taken dose
                // can still be switched to SKIPPED.
                OutlinedButton(onClick = { onAction(occurrence, "TAKEN") }, enabled = event?.status != "TAKEN") { Text("Taken") }
                OutlinedButton(onClick = { onAction(occurrence, "SKIPPED") }, enabled = event?.status != "SKIPPED") { Text("Skip") }
                Text(state, modifier = Modifier.padding(top = 12.dp))
            }
        }
    }
}
