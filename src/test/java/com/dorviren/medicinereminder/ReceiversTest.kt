/*
 * Checks the path from a fired reminder alarm to its notification, with no UI involved. Each test
 * stores schedules and arms them with ReminderScheduler.schedule. It then sends an armed alarm's
 * PendingIntent itself and, through fire and waitFor, waits for the notification whose id is the
 * hashCode of the dose key "scheduleId:triggerMillis". Settings are written straight to the DAO.
 * Tests then wait until the fired slot is re-armed at a new time before firing it again, and the
 * second notification is checked against the new settings.
 */
package com.dorviren.medicinereminder

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dorviren.medicinereminder.alarm.ReminderScheduler
import com.dorviren.medicinereminder.alarm.SnoozeReceiver
import com.dorviren.medicinereminder.data.MedicationSchedule
import com.dorviren.medicinereminder.data.ReminderSettings
import com.dorviren.medicinereminder.data.ScheduleCalculator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

@RunWith(AndroidJUnit4::class)
class ReceiversTest {
    /**
     * The database rule wraps each test.
     */
    @get:Rule(order = 0) val db = FreshDatabase()

    /**
     * A getter, so each read wraps the NotificationManager's shadow afresh.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * Grants the notification permission before each test so that posting is allowed.
     */
    @Before fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /**
     * Firing the morning alarm moves only the 08:00 slot. It moves to the next time
     * ScheduleCalculator.next gives after the fired trigger, while 20:00 keeps its time and two
     * alarms stay armed.
     */
    @Test fun firedReminderPostsTheNotificationAndArmsTheSlotsNextDose() {
        val schedule = storeMedication(times = "08:00, 20:00")
        ReminderScheduler.schedule(app, schedule)
        val morning = alarmOf(schedule, "08:00")
        val evening = alarmOf(schedule, "20:00").triggerAtTime
        val posted = fire(morning, doseKey(schedule, morning.triggerAtTime))
        assertEquals("ဆေးသောက်ချိန် သတိပေးချက်", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(listOf("သောက်ပြီး", "နောက်မှသတိပေး", "App ဖွင့်ရန်"), posted.actions.map { it.title.toString() })
        // The schedule is cut to the single 08:00 slot, so next returns the following 08:00 dose
        // and not the 20:00 one.
        val next = ScheduleCalculator.next(schedule.copy(timesCsv = "08:00"), morning.triggerAtTime)!!.scheduledAt
        waitFor("the slot re-armed") { alarmOf(schedule, "08:00").triggerAtTime == next }
        assertEquals(evening, alarmOf(schedule, "20:00").triggerAtTime)
        assertEquals(2, armedAlarms().size)
    }

    /**
     * With stored default settings the text leaves the name out. After hideNames is set to false,
     * the next firing reads "Metformin • 1 tablet".
     */
    @Test fun hideNamesLeavesTheMedicineNameOutOfTheText() {
        val schedule = storeMedication("Metformin")
        ReminderScheduler.schedule(app, schedule)
        val hidden = alarmOf(schedule, "08:00")
        val hiddenText = text(fire(hidden, doseKey(schedule, hidden.triggerAtTime)))
        assertFalse(hiddenText, "Metformin" in hiddenText)
        runBlocking { repo.dao.putReminderSettings(ReminderSettings(hideNames = false)) }
        waitFor("the slot re-armed") { alarmOf(schedule, "08:00").triggerAtTime != hidden.triggerAtTime }
        val shown = alarmOf(schedule, "08:00")
        assertEquals("Metformin • 1 tablet", text(fire(shown, doseKey(schedule, shown.triggerAtTime))))
    }

    /**
     * Vibration is read from the notification's channel. With a custom sound set, turning vibrate
     * off must give the next notification a channel that does not vibrate.
     */
    @Test fun customSoundNotificationFollowsAChangedVibrateSetting() {
        val schedule = storeMedication()
        val sound = "content://media/internal/audio/media/7"
        runBlocking { repo.dao.putReminderSettings(ReminderSettings(customSoundUri = sound)) }
        ReminderScheduler.schedule(app, schedule)
        val first = alarmOf(schedule, "08:00")
        assertTrue(vibrates(fire(first, doseKey(schedule, first.triggerAtTime))))
        runBlocking { repo.dao.putReminderSettings(ReminderSettings(customSoundUri = sound, vibrate = false)) }
        waitFor("the slot re-armed") { alarmOf(schedule, "08:00").triggerAtTime != first.triggerAtTime }
        val second = alarmOf(schedule, "08:00")
        assertFalse(vibrates(fire(second, doseKey(schedule, second.triggerAtTime))))
    }

    /**
     * actions[1] is the second action in the order checked in the first test. Sending it must
     * remove the notification with id key.hashCode() and arm a SnoozeReceiver alarm for the same
     * dose key 7 minutes later.
     */
    @Test fun snoozeClearsTheNotificationAndItsAlarmPostsItAgain() {
        val schedule = storeMedication()
        runBlocking { repo.dao.putReminderSettings(ReminderSettings(snoozeMinutes = 7)) }
        ReminderScheduler.schedule(app, schedule)
        val alarm = alarmOf(schedule, "08:00")
        val key = doseKey(schedule, alarm.triggerAtTime)
        val posted = fire(alarm, key)
        val before = System.currentTimeMillis()
        posted.actions[1].actionIntent.send()
        waitFor("the snooze alarm") { snoozeAlarm() != null }
        val after = System.currentTimeMillis()
        assertNull(notifications.getNotification(key.hashCode()))
        val snooze = snoozeAlarm()!!
        assertEquals(key, shadowOf(snooze.operation).savedIntent.getStringExtra(ReminderScheduler.EXTRA_DOSE_KEY))
        // The allowed window is bounded by clock readings taken before and after the action, since
        // the exact moment the app read the time is unknown.
        assertTrue(snooze.triggerAtTime in before + 7 * 60_000..after + 7 * 60_000)
        // Firing the snooze alarm must post the same dose's notification again.
        fire(snooze, key)
    }

    @Test fun alarmOfADeletedSchedulePostsNothing() {
        val gone = storeMedication("Gone")
        val kept = storeMedication("Kept", times = "09:00")
        ReminderScheduler.schedule(app, gone)
        ReminderScheduler.schedule(app, kept)
        val goneAlarm = alarmOf(gone, "08:00")
        runBlocking { repo.dao.deleteSchedulesForMedication(gone.medicationId) }
        // The schedule's rows were deleted before its alarm fires. That firing must post nothing
        // and leave the alarm at its old time.
        goneAlarm.operation!!.send()
        val keptAlarm = alarmOf(kept, "09:00")
        // The kept schedule's alarm, fired after it, shows when the deleted one's work has run.
        fire(keptAlarm, doseKey(kept, keptAlarm.triggerAtTime))
        assertEquals(1, notifications.size())
        assertEquals(goneAlarm.triggerAtTime, alarmOf(gone, "08:00").triggerAtTime)
    }

    /**
     * single fails unless exactly one armed alarm matches both the schedule id and the slot, so
     * every lookup also checks that no slot is armed twice.
     */
    private fun alarmOf(s: MedicationSchedule, slot: String): ScheduledAlarm = armedAlarms().single {
        val intent = shadowOf(it.operation).savedIntent
        intent.getLongExtra(ReminderScheduler.EXTRA_SCHEDULE_ID, -1) == s.id && intent.getStringExtra(ReminderScheduler.EXTRA_TIME_SLOT) == slot
    }

    /**
     * The snooze alarm is told apart by its intent's target class; this returns null when there is
     * none and throws if there are several.
     */
    private fun snoozeAlarm() = armedAlarms().singleOrNull { shadowOf(it.operation).savedIntent.component?.className == SnoozeReceiver::class.java.name }

    private fun doseKey(s: MedicationSchedule, at: Long) = "${s.id}:$at"

    /**
     * Vibration is read from the channel the notification names, not from the notification itself.
     */
    private fun vibrates(n: Notification) = app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId).shouldVibrate()

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Sends the alarm's PendingIntent as AlarmManager would and waits for the dose's notification. */
    private fun fire(alarm: ScheduledAlarm, doseKey: String): Notification {
        alarm.operation!!.send()
        // The notification is looked up by the dose key's hashCode, which the app uses as the
        // notification id.
        waitFor("the notification of $doseKey") { notifications.getNotification(doseKey.hashCode()) != null }
        return notifications.getNotification(doseKey.hashCode())
    }

    /**
     * Idles the main looper on each pass so posted work runs, then checks the condition. The loop
     * sleeps 20 ms between passes so background work gets real time, and fails after 10 seconds
     * with the name of what it waited for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
