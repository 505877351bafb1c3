package com.dorviren.medicinereminder.data

/**
 * Medicamento. Su posología (dosis) va en `dose`.
 */
data class Medication(
    val id: Long = 0L,
    val profileId: Long,
    val name: String,
    val genericName: String = "",
    val photoUri: String = "",          // vacío = sin foto
    val type: String = "tablet",
    val dose: String,                   // posología habitual (1 comprimido, 10 gotas…)
    val instructions: String = "",      // indicaciones importantes
    val foodNote: String = "",
    val professional: String = "",
    val pharmacy: String = "",
    val stock: Double? = null,          // existencias actuales (opcional)
    val unitsPerDose: Double? = null,   // unidades que consume cada toma
)
