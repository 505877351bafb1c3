package com.dorviren.medicinereminder.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_profiles")
data class UserProfile(@PrimaryKey(autoGenerate = true) val id: Long = 0, @ColumnInfo(collate = ColumnInfo.NOCASE) val displayName: String, val icon: String = "👤")
