/*
 * Posts medication reminder notifications. show checks the notification permission, makes sure the
 * channels exist, builds open, confirm and snooze intents keyed by the dose key, and posts on a
 * channel chosen from the reminder settings. The channel choice tries silent first, then a
 * per-sound custom channel, then vibration on or off. Confirm reopens MainActivity with the
 * confirmDoseKey extra that the activity reads, while snooze goes as a broadcast to
 * SnoozeActionReceiver with a doseKey extra.
 */
package com.dorviren.medicinereminder.alarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dorviren.medicinereminder.MainActivity
import com.dorviren.medicinereminder.R
import com.dorviren.medicinereminder.data.DoseOccurrence
import com.dorviren.medicinereminder.data.Medication
import com.dorviren.medicinereminder.data.ReminderSettings

object ReminderNotifications {
    private const val ALERT_CHANNEL = "medication_alerts_v1"
    private const val SILENT_CHANNEL = "medication_silent_v1"
    private const val NO_VIB_CHANNEL = "medication_alerts_no_vib_v1"

    /**
     * Creating a channel whose id already exists leaves its sound, vibration and importance as
     * they were, so this can run at every app start and before every notification. The three fixed
     * channels differ only in importance, sound and vibration.
     */
    fun ensureChannels(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(ALERT_CHANNEL, "Medication reminders", NotificationManager.IMPORTANCE_HIGH).apply {
            description = "User-defined prescription schedule reminders"
            lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            enableVibration(true)
        })
        manager.createNotificationChannel(NotificationChannel(SILENT_CHANNEL, "Silent medication reminders", NotificationManager.IMPORTANCE_LOW).apply {
            setSound(null, null)
            enableVibration(false)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
        })
        manager.createNotificationChannel(NotificationChannel(NO_VIB_CHANNEL, "Medication reminders (no vibration)", NotificationManager.IMPORTANCE_HIGH).apply {
            enableVibration(false)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
        })
    }

    /**
     * Silent wins even when a custom sound is set. With a non-blank sound URI and silent off, the
     * channel id carries the URI's hash and the vibrate choice, so each distinct sound and vibrate
     * pair gets its own channel and the same pair reuses one. Otherwise vibrate picks ALERT_CHANNEL
     * or NO_VIB_CHANNEL.
     */
    private fun channelFor(context: Context, settings: ReminderSettings): String {
        if (settings.silent) return SILENT_CHANNEL
        if (settings.customSoundUri.isNotBlank()) {
            val channelId = "med_custom_${settings.customSoundUri.hashCode()}_${settings.vibrate}"
            val channel = NotificationChannel(channelId, "Custom medication sound", NotificationManager.IMPORTANCE_HIGH).apply {
                lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
                setSound(Uri.parse(settings.customSoundUri), AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                enableVibration(settings.vibrate)
            }
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            return channelId
        }
        return if (settings.vibrate) ALERT_CHANNEL else NO_VIB_CHANNEL
    }

    fun show(context: Context, dose: DoseOccurrence, medicine: Medication, settings: ReminderSettings) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices always
        // pass this check; without the permission nothing is posted.
        val canNotify = Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        if (!canNotify) return
        ensureChannels(context)
        val openIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            data = Uri.parse("fcmr://open/${Uri.encode(dose.key)}")
        }
        val confirmIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            data = Uri.parse("fcmr://confirm/${Uri.encode(dose.key)}")
            putExtra("confirmDoseKey", dose.key)
        }
        val snoozeIntent = Intent(context, SnoozeActionReceiver::class.java).apply {
            action = "com.dorviren.medicinereminder.SNOOZE_ACTION"
            data = Uri.parse("fcmr://snooze/${Uri.encode(dose.key)}")
            putExtra("doseKey", dose.key)
        }
        // Each request code adds an action suffix to the dose key before hashing, and each data
        // URI carries the dose key, so a dose's open, confirm and snooze PendingIntents stay
        // distinct. FLAG_UPDATE_CURRENT refreshes the extras if a matching one already exists.
        val snoozePending = PendingIntent.getBroadcast(
            context, (dose.key + ":snooze").hashCode(), snoozeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The open intent is wrapped twice, as the tap target and as the third button, under
        // different request codes.
        fun pending(intent: Intent, action: String): PendingIntent = PendingIntent.getActivity(
            context, (dose.key + ":$action").hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // With hideNames the text leaves out the medicine name and dose, and the public version
        // shown on a secure lock screen carries only a generic title.
        val notification = NotificationCompat.Builder(context, channelFor(context, settings))
            .setSmallIcon(R.drawable.ic_medicine)
            .setContentTitle("ဆေးသောက်ချိန် သတိပေးချက်")
            .setContentText(if (settings.hideNames) "သင့်ဆေးစာရင်းကို ဖွင့်၍ စစ်ဆေးပါ" else "${medicine.name} • ${medicine.dose}")
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(NotificationCompat.Builder(context, SILENT_CHANNEL)
                .setSmallIcon(R.drawable.ic_medicine)
                .setContentTitle("Medicine reminder")
                .build())
            .setAutoCancel(true)
            .setContentIntent(pending(openIntent, "open"))
            .addAction(R.drawable.ic_medicine, "သောက်ပြီး", pending(confirmIntent, "confirm"))
            .addAction(R.drawable.ic_medicine, "နောက်မှသတိပေး", snoozePending)
            .addAction(R.drawable.ic_medicine, "App ဖွင့်ရန်", pending(openIntent, "actionOpen"))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // The dose key's hash serves as the notification id, so showing the same dose again
        // replaces its earlier notification instead of stacking another.
        context.getSystemService(NotificationManager::class.java).notify(dose.key.hashCode(), notification)
    }
}
