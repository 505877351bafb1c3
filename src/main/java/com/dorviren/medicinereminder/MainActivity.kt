/*
 * Hosts the Compose UI: it collects the view model's snapshot with lifecycle awareness, picks a
 * dark or light color scheme from the snapshot's user settings, and passes itself and the snapshot
 * to MainContent. A dose key arriving in the confirmDoseKey extra, at launch or through a later
 * intent, is stored in observable state for the UI to act on.
 */
package com.dorviren.medicinereminder

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle

class MainActivity : ComponentActivity() {
    internal val vm: MedicineViewModel by viewModels()
    /**
     * This is Compose state, so assigning it in onNewIntent recomposes content already on screen;
     * null means no pending confirmation.
     */
    internal var confirmFromNotification by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        confirmFromNotification = intent?.getStringExtra("confirmDoseKey")

        setContent {
            val snapshot by vm.snapshot.collectAsStateWithLifecycle()
            MaterialTheme(colorScheme = if (snapshot.userSettings.darkMode) darkColorScheme(primary = Color(0xFF6FD8E4)) else lightColorScheme(primary = Teal, secondary = Navy, background = Color(0xFFF7FBFC), surface = Color.White)) {
                MainContent(this, snapshot)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        confirmFromNotification = intent.getStringExtra("confirmDoseKey")
    }
}
