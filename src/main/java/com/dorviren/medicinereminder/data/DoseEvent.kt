/*
 * Records a dose's status for a medication's scheduled instant, optionally noting stock deducted.
 */
package com.dorviren.medicinereminder.data

data class DoseEvent(
    val id: Long = 0,
    val doseKey: String,
    val medicationId: Long,
    val scheduledAt: Long,
    val status: String,
    val recordedAt: Long,
    val notes: String = "",
    val stockDeducted: Double? = null,
)
