package com.dorviren.medicinereminder.data

/**
 * Regla de toma del medicamento.
 */
data class MedicationSchedule(
    val id: Long = 0L,
    val medicationId: Long,
    val startEpochDay: Long,            // día del que parte la regla
    val endEpochDay: Long? = null,      // nulo = sin fin
    val timesCsv: String = "08:00",     // horas del día de la toma, coma separadas
    val daysMask: Int = 0b1111111,      // días de la semana válidos
    val intervalHours: Int? = null,     // intervalo entre tomas, en horas
    val oneTime: Boolean = false,
    val active: Boolean = true,
)
