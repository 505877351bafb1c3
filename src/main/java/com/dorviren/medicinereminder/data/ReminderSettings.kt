/*
 * Single-row Room table of reminder preferences: the id defaults to 1, and snooze defaults to ten
 * minutes.
 */
package com.dorviren.medicinereminder.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminder_settings")
data class ReminderSettings(@PrimaryKey val id: Int = 1, val silent: Boolean = false, val vibrate: Boolean = true, val hideNames: Boolean = true, val snoozeMinutes: Int = 10, val customSoundUri: String = "")
