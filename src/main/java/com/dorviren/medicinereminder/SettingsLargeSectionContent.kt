/*
 * Shows a block of backup controls inside a column: a masked password field tied to shared state,
 * a button that starts an encrypted backup save, a restore file picker, and a CSV export button.
 * The class keeps no state of its own. It only launches the activity-result launchers it is given
 * and writes to the shared password state and to the view model's message. The chosen file Uris
 * come back through the callbacks those launchers were registered with.
 */
package com.dorviren.medicinereminder

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.TableView
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * backupPassword is a MutableState passed in from outside, so any edit made here is visible to
 * every other reader of the same state object.
 */
class SettingsLargeSectionContent(
    private val exportBackup: ManagedActivityResultLauncher<String, Uri?>,
    private val vm: MedicineViewModel,
    private val importBackup: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val csvExport: ManagedActivityResultLauncher<String, Uri?>,
    private val backupPassword: MutableState<String>
) {
    @Composable
    fun invoke(largeSection: ColumnScope) {
        Text("\u1006\u1031\u1038\u1014\u103e\u1004\u1037\u103a\u1019\u102d\u101e\u102c\u1038\u1005\u102f\u1021\u1001\u103b\u1000\u103a\u1021\u101c\u1000\u103a\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u1001\u103c\u102c\u1038 server \u101e\u102d\u102f\u1037 \u1019\u1015\u102d\u102f\u1037\u1015\u102b\u104b")
        // Every keystroke replaces the shared value and recomposes its readers.
        // PasswordVisualTransformation only masks what is shown; the stored string is unchanged.
        OutlinedTextField(
            value = backupPassword.value,
            onValueChange = { backupPassword.value = it },
            label = { Text(tx("Backup password", "Backup password")) },
            modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation()
        )
        Button(
            onClick = {
                // Export only once the password is long enough to encrypt the backup
                if (backupPassword.value.length >= 8) {
                    // The String is the launcher's input, used as the suggested file name. The Uri
                    // result may be null if the user cancels.
                    exportBackup.launch("DorviRen_Medicine_Backup.fcmr")
                } else {
                    vm.message.value = "Backup password \u1021\u1014\u100a\u103a\u1038\u1006\u102f\u1036\u1038 \u1048 \u101c\u102f\u1036\u1038 \u101c\u102d\u102f\u1021\u1015\u103a\u1015\u102b\u101e\u100a\u103a"
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text(tx("Encrypted Backup", "Encrypted Backup")) }
        OutlinedButton(onClick = { importBackup.launch(arrayOf("*/*")) }, modifier = Modifier.fillMaxWidth()) { Text(tx("Backup ပြန်ထည့် (.fcmr)", "Restore Backup (.fcmr)")) }
        WarningCard("Restore \u101c\u102f\u1015\u103a\u1015\u102b\u1000 \u101c\u1000\u103a\u101b\u103e\u102d\u1019\u103e\u1010\u103a\u1010\u1019\u103a\u1038\u1019\u103b\u102c\u1038\u1000\u102d\u102f \u1021\u1005\u102c\u1038\u1011\u102d\u102f\u1038\u1019\u100a\u103a\u104b Password \u1019\u1031\u1037\u1015\u102b\u1000 backup \u1000\u102d\u102f \u1015\u103c\u1014\u103a\u1016\u103d\u1004\u1037\u103a\u104d\u1019\u101b\u1015\u102b\u104b")
        // CSV export uses its own launcher and never reads backupPassword, so it runs even when
        // the password is empty.
        OutlinedButton(onClick = { csvExport.launch("Medicine_History.csv") }, modifier = Modifier.fillMaxWidth()) {
            Icon(
                Icons.Rounded.TableView,
                null
            )
            // Adds a 6 dp gap between the icon and the label inside the button's row.
            Spacer(Modifier.width(6.dp))
            Text(tx("Excel/CSV မှတ်တမ်းထုတ်မည်", "Export Excel/CSV Log"))
        }
        Text("CSV \u1016\u102d\u102f\u1004\u103a\u1019\u103e\u102c encryption \u1019\u1015\u102b\u1015\u102b\u104b \u101c\u102f\u1036\u1001\u103c\u102f\u1036\u101e\u1031\u102c\u1014\u1031\u101b\u102c\u1010\u103d\u1004\u103a\u101e\u102c \u101e\u102d\u1019\u103a\u1038\u1015\u102b\u104b", fontSize = 12.sp)
    }

}
