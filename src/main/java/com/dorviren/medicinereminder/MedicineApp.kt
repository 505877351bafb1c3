/*
 * Lazily builds one repository over the database on first access, and at startup installs
 * DorviRenUpdateApp and registers the reminder notification channels.
 */
package com.dorviren.medicinereminder

import android.app.Application
import com.dorviren.medicinereminder.alarm.ReminderNotifications
import com.dorviren.medicinereminder.data.MedicineDatabase
import com.dorviren.medicinereminder.data.MedicineRepository

class MedicineApp : Application() {
    val repo by lazy { MedicineRepository(MedicineDatabase.get(this)) }
    override fun onCreate() {
        super.onCreate()
        DorviRenUpdateApp.install(this)
        ReminderNotifications.ensureChannels(this)
    }
}
