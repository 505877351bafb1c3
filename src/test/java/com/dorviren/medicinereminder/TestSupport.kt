/*
 * Test helpers: a fresh database for each test (MedicineDatabase, like the view-model factory,
 * keeps one instance per process, and Robolectric gives every test a new application) with the
 * test's activities finished after it, the app's repository, stored test data, and waiting for
 * texts on the screen.
 */
package com.dorviren.medicinereminder

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.dorviren.medicinereminder.data.Medication
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.MedicineDatabase
import com.dorviren.medicinereminder.data.MedicineRepository
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

class FreshDatabase : ExternalResource() {
    override fun before() {
        // Left open: closing a Room database shuts down the executor that all of them share.
        MedicineDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    /** Finishes the activities that a test left open, so that their compositions end with it. */
    override fun after() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().flatMap { monitor.getActivitiesInStage(it) }.forEach { it.finish() }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

val app: MedicineApp get() = ApplicationProvider.getApplicationContext()
val repo: MedicineRepository get() = app.repo

/** Stores a medication of the first profile with a daily schedule from today, as the form's save would. */
fun storeMedication(
    name: String = "Paracetamol",
    times: String = "08:00",
    stock: Double? = null,
    unitsPerDose: Double? = null,
    profileId: Long? = null,
): MedicationSchedule = runBlocking {
    repo.init()
    val medId = repo.dao.putMedication(Medication(profileId = profileId ?: repo.dao.allProfiles().first().id, name = name, dose = "1 tablet", stock = stock, unitsPerDose = unitsPerDose))
    val scheduleId = repo.dao.putSchedule(MedicationSchedule(medicationId = medId, startEpochDay = LocalDate.now().toEpochDay(), timesCsv = times))
    repo.dao.schedule(scheduleId)!!
}

/** The alarms that are armed now, each with its trigger time and PendingIntent. */
fun armedAlarms() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

/**
 * Waits up to ten seconds of real time (the compose clock is Robolectric's and runs ahead) for the
 * condition, letting the main looper run what background work posts to it.
 */
fun ComposeTestRule.waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        waitForIdle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor(text) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
