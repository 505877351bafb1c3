/*
 * The app shell. It holds the navigation state that MedicineShellContent routes by, shows the tab
 * row, the lock screen while the app is locked, the dose confirmation dialog (also opened by a
 * notification's confirm action through MainActivity.confirmFromNotification), and the view
 * model's messages.
 */
package com.dorviren.medicinereminder

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorviren.medicinereminder.data.AppLock
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.MedicineSnapshot
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

val Teal = Color(0xFF00796B)
val Navy = Color(0xFF1A2B4C)

@Composable
fun MainContent(activity: MainActivity, snapshot: MedicineSnapshot) {
    val vm = activity.vm
    // Holds the page id that the tab row sets and MedicineShellContent routes by; the app opens on
    // home.
    val pageState = remember { mutableStateOf("home") }
    // Starts at 0L before any chip is chosen; currentProfileId below falls back to the first
    // profile whenever no profile has this id.
    val profileIdState = remember { mutableLongStateOf(0L) }
    val detailMedicineIdState = remember { mutableLongStateOf(0L) }
    val editMedicineIdState = remember { mutableLongStateOf(-1L) }
    // The date is kept as the ISO text of LocalDate.now() from the first composition, so it does
    // not move on by itself at midnight.
    val dateState = remember { mutableStateOf(LocalDate.now().toString()) }
    // A non-null pair of dose and status is what shows the confirmation dialog below.
    val confirmationState = remember { mutableStateOf<Pair<DoseOccurrence, String>?>(null) }
    // remember evaluates this once: the app starts unlocked only when App Lock is off. Once a
    // right password sets it true, it stays true.
    val unlockedState = remember { mutableStateOf(!AppLock.enabled(activity)) }
    // Uses the chosen profile if it still exists, else the first stored profile, else 0L when
    // there are none. A deleted active profile therefore falls back to the first.
    val currentProfileId = (snapshot.profiles.firstOrNull { it.id == profileIdState.longValue } ?: snapshot.profiles.firstOrNull())?.id ?: 0L

    // A dose key from the notification's confirm action opens the confirmation once the stored
    // data has arrived (there is always a profile then); a key whose schedule is gone is dropped.
    val confirmKey = activity.confirmFromNotification
    // Runs once per distinct key. The key is split at its first colon into schedule id and
    // scheduledAt, so "1:1000" names schedule 1 at 1000 ms.
    if (confirmKey != null && snapshot.profiles.isNotEmpty()) LaunchedEffect(confirmKey) {
        val schedule = snapshot.schedules.firstOrNull { it.id == confirmKey.substringBefore(":").toLongOrNull() }
        val scheduledAt = confirmKey.substringAfter(":").toLongOrNull()
        // A notification always proposes TAKEN, and nothing is recorded until the dialog's
        // Confirm.
        if (schedule != null && scheduledAt != null) confirmationState.value = DoseOccurrence(schedule.id, schedule.medicationId, scheduledAt) to "TAKEN"
        // Cleared whether or not the key matched, so each notification key is handled only once.
        activity.confirmFromNotification = null
    }

    // Every tx below, in the tabs, dialog and lock screen, reads the language from the stored user
    // settings; outside this provider tx uses the default "my".
    CompositionLocalProvider(LocalLanguage provides snapshot.userSettings.language) {
        // The message bar shows only while the view model's message is non-empty; OK empties the
        // message, which hides the bar.
        Scaffold(
            topBar = { if (vm.message.value.isNotEmpty()) MessageBar(vm.message.value) { vm.message.value = "" } },
            bottomBar = {
                if (unlockedState.value) Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    // The tabs appear only when unlocked and share the width equally through
                    // weight(1f); clicking one just sets pageState.
                    listOf(
                        "home" to tx("ပင်မ", "Home"),
                        "history" to tx("မှတ်တမ်း", "History"),
                        "profiles" to tx("Profile များ", "Profiles"),
                        "settings" to tx("ဆက်တင်", "Settings"),
                    ).forEach { (id, title) ->
                        val tabTitle = MedicineShellTabTitle(id, title, pageState)
                        TextButton(onClick = { pageState.value = id }, modifier = Modifier.weight(1f)) { tabTitle(this, currentComposer, 0) }
                    }
                }
            }
        ) { padding ->
            if (!unlockedState.value) LockScreen(Modifier.padding(padding)) { password ->
                AppLock.verify(activity, password).also { if (it) unlockedState.value = true }
            } else MedicineShellContent(
                snapshot, currentProfileId, profileIdState, editMedicineIdState, pageState, detailMedicineIdState,
                vm, dateState, activity, confirmationState, unlockedState,
            )(padding)
        }

        // The dialog sits outside the Scaffold and waits for unlocking. A confirmation from a
        // notification therefore survives the lock screen and shows once the password is right.
        val confirmation = confirmationState.value
        if (confirmation != null && unlockedState.value) {
            val (dose, status) = confirmation
            // A medicine that is no longer stored leaves name and dose empty via orEmpty instead
            // of failing.
            val medicine = snapshot.medicines.firstOrNull { it.id == dose.medicationId }
            val time = Instant.ofEpochMilli(dose.scheduledAt).atZone(ZoneId.systemDefault()).toLocalTime()
            // Only Confirm records, through vm.record; dismissing or Cancel just clears the
            // pending confirmation.
            AlertDialog(
                onDismissRequest = { confirmationState.value = null },
                confirmButton = { Button(onClick = { vm.record(dose, status); confirmationState.value = null }) { Text(tx("အတည်ပြုမည်", "Confirm")) } },
                dismissButton = { TextButton(onClick = { confirmationState.value = null }) { Text(tx("မလုပ်တော့", "Cancel")) } },
                title = { Text(tx("$status ဟု မှတ်မည်လား?", "Record $status?")) },
                text = { Text("${medicine?.name.orEmpty()} • ${medicine?.dose.orEmpty()} • $time") }
            )
        }
    }
}

/**
 * The message takes the leftover width, and OK calls onDismiss, which MainContent uses to empty
 * the message.
 */
@Composable
private fun MessageBar(message: String, onDismiss: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(8.dp)) {
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(message, Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("OK") }
        }
    }
}

/** Asks for the App Lock password; verify answers whether it opened the app. */
@Composable
private fun LockScreen(modifier: Modifier, verify: (String) -> Boolean) {
    var password by remember { mutableStateOf("") }
    var wrong by remember { mutableStateOf(false) }
    Column(modifier.fillMaxSize().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("🔒 App Lock", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(password, { password = it }, label = { Text("App password / PIN") }, singleLine = true, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
        if (wrong) Text(tx("App Lock password မမှန်ပါ", "Wrong App Lock password"), color = MaterialTheme.colorScheme.error)
        // The field is emptied after every attempt, right or wrong, and wrong tracks only the last
        // result. A right password lets MainContent replace this screen.
        Button(onClick = { wrong = !verify(password); password = "" }, modifier = Modifier.padding(top = 12.dp)) { Text(tx("ဖွင့်မည်", "Unlock")) }
    }
}
