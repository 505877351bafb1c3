/*
 * One planned dose of a schedule.
 */
package com.dorviren.medicinereminder.data

/** Una toma concreta prevista: regla + instante. */
data class DoseOccurrence(
    val scheduleId: Long,
    val medicationId: Long,
    val scheduledAt: Long,
) {
    /**
     * Schedule 3 at 1000 gives key "3:1000".
     */
    val key: String get() = "$scheduleId:$scheduledAt"
}
