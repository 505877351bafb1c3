/*
 * Stand-in for the maker's in-app update service, which can't be had here. MedicineApp calls
 * install at start; this stand-in lets that call run and does nothing else.
 */
package com.dorviren.medicinereminder

import android.app.Application

object DorviRenUpdateApp {
    fun install(app: Application) {}
}
