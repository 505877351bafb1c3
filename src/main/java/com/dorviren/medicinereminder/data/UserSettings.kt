/*
 * Holds app preferences, with defaults for language, dark mode and id.
 */
package com.dorviren.medicinereminder.data

/**
 * Every default-built instance has id 1 and equals every other one.
 */
data class UserSettings(
    val id: Int = 1,
    val language: String = "my",
    val darkMode: Boolean = false
)
