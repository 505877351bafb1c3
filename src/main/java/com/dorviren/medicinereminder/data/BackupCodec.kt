/*
 * Packs a medication snapshot into an encrypted, password-protected backup and unpacks it again.
 * toJson serialises the snapshot to UTF-8 JSON, embedding referenced photos from the app's
 * med_photos directory as base64, and encrypt wraps those bytes. To restore, decrypt the file
 * bytes first, then pass the plaintext to fromJson, which rebuilds the snapshot and writes the
 * embedded photos back to disk. importPhoto copies a user-picked image into med_photos and returns
 * the "photo:" reference that toJson later looks for.
 */
package com.dorviren.medicinereminder.data

import android.content.Context
import android.net.Uri
import android.util.Base64
import java.io.File
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject

object BackupCodec {
    /**
     * Five-byte header that starts every backup; it is also fed to GCM as associated data.
     */
    private val magic = "FCMR1".toByteArray(Charsets.US_ASCII)
    /**
     * PBKDF2 iteration count; encrypt and decrypt must agree on it, or existing backups stop
     * opening.
     */
    private const val ITERATIONS = 210_000
    /**
     * Shared size ceiling of 35 MiB (36,700,160 bytes), applied to plaintext, ciphertext files and
     * JSON input.
     */
    const val MAX_BACKUP_BYTES = 35 * 1024 * 1024
    private val random = SecureRandom()

    /**
     * Derives a 256-bit AES key from the password and salt with PBKDF2-HMAC-SHA256, then clears
     * the password copy held by the spec even if derivation throws; the caller's array is left
     * untouched.
     */
    private fun key(password: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(password, salt, ITERATIONS, 256)
        try {
            val secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            return SecretKeySpec(secret, "AES")
        } finally {
            spec.clearPassword()
        }
    }

    // Layout: magic, 16-byte salt, 12-byte IV, then the GCM ciphertext with its tag.
    fun encrypt(payload: ByteArray, password: CharArray): ByteArray {
        require(password.size >= 8) { "Backup password must have at least 8 characters" }
        require(payload.size <= MAX_BACKUP_BYTES)
        // A fresh salt and IV on every call means encrypting the same data twice gives different
        // output, and a GCM IV is never reused under one key.
        val salt = ByteArray(16).also(random::nextBytes)
        val iv = ByteArray(12).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), GCMParameterSpec(128, iv))
        // Binding the header as associated data makes any change to those five bytes fail tag
        // verification.
        cipher.updateAAD(magic)
        // Output is 33 header bytes plus the payload plus a 16-byte tag, so a 100-byte payload
        // becomes 149 bytes.
        return magic + salt + iv + cipher.doFinal(payload)
    }

    fun decrypt(file: ByteArray, password: CharArray): ByteArray {
        // The 50-byte minimum covers 5 magic + 16 salt + 12 IV + 16 tag = 49 bytes, plus at least
        // one ciphertext byte.
        require(file.size in 50..MAX_BACKUP_BYTES && file.take(magic.size).toByteArray().contentEquals(magic)) { "Invalid backup file" }
        val salt = file.copyOfRange(magic.size, magic.size + 16)
        val iv = file.copyOfRange(magic.size + 16, magic.size + 28)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key(password, salt), GCMParameterSpec(128, iv))
        cipher.updateAAD(magic)
        // GCM verifies the tag here and throws on a wrong password or altered data, so no
        // unverified plaintext is ever returned.
        return cipher.doFinal(file.copyOfRange(magic.size + 28, file.size))
    }

    /**
     * Maps every element of the array, which must be objects, through fn in index order.
     */
    private fun <T> JSONArray.toList(fn: (JSONObject) -> T) = List(length()) { fn(getJSONObject(it)) }
    private fun <T> List<T>.toJsonArray(fn: (T) -> JSONObject) = JSONArray().also { arr -> forEach { arr.put(fn(it)) } }

    // Photos are embedded as base64, up to a per-file size cap.
    fun toJson(context: Context, s: MedicineSnapshot): ByteArray {
        val photoAssets = JSONObject()
        // distinct keeps a photo shared by several medicines from being encoded more than once.
        s.medicines.map { it.photoUri }.filter { it.startsWith("photo:") }.distinct().forEach { ref ->
            val name = ref.removePrefix("photo:")
            // Only names shaped like importPhoto's UUID file names are read, so a reference cannot
            // point outside med_photos.
            if (name.matches(Regex("[a-f0-9-]{36}\\.jpg"))) {
                val f = File(context.filesDir, "med_photos/$name")
                // Missing or oversized files are silently left out; the medicine keeps its
                // photoUri either way.
                if (f.exists() && f.length() <= 2_000_000) {
                    photoAssets.put(name, Base64.encodeToString(f.readBytes(), Base64.NO_WRAP))
                }
            }
        }
        return JSONObject()
            .put("schema", 1)
            .put("profiles", s.profiles.toJsonArray { JSONObject().put("id", it.id).put("displayName", it.displayName).put("icon", it.icon) })
            .put("medicines", s.medicines.toJsonArray { JSONObject().put("id", it.id).put("profileId", it.profileId).put("name", it.name).put("genericName", it.genericName).put("photoUri", it.photoUri).put("type", it.type).put("dose", it.dose).put("instructions", it.instructions).put("foodNote", it.foodNote).put("professional", it.professional).put("pharmacy", it.pharmacy).put("stock", it.stock ?: JSONObject.NULL).put("unitsPerDose", it.unitsPerDose ?: JSONObject.NULL) })
            .put("schedules", s.schedules.toJsonArray { JSONObject().put("id", it.id).put("medicationId", it.medicationId).put("startEpochDay", it.startEpochDay).put("endEpochDay", it.endEpochDay ?: JSONObject.NULL).put("timesCsv", it.timesCsv).put("daysMask", it.daysMask).put("intervalHours", it.intervalHours ?: JSONObject.NULL).put("oneTime", it.oneTime).put("active", it.active) })
            .put("events", s.events.toJsonArray { JSONObject().put("id", it.id).put("doseKey", it.doseKey).put("medicationId", it.medicationId).put("scheduledAt", it.scheduledAt).put("status", it.status).put("recordedAt", it.recordedAt).put("notes", it.notes).put("stockDeducted", it.stockDeducted ?: JSONObject.NULL) })
            .put("reminder", JSONObject().put("silent", s.reminderSettings.silent).put("vibrate", s.reminderSettings.vibrate).put("hideNames", s.reminderSettings.hideNames).put("snoozeMinutes", s.reminderSettings.snoozeMinutes).put("customSoundUri", s.reminderSettings.customSoundUri))
            .put("user", JSONObject().put("language", s.userSettings.language).put("darkMode", s.userSettings.darkMode))
            .put("photoAssets", photoAssets).toString().toByteArray(Charsets.UTF_8)
    }

    fun fromJson(context: Context, bytes: ByteArray): MedicineSnapshot {
        require(bytes.size <= MAX_BACKUP_BYTES)
        val obj = JSONObject(String(bytes, Charsets.UTF_8))
        // Any schema other than 1 is rejected before fields are read; a missing key also throws
        // from the getters.
        require(obj.getInt("schema") == 1) { "Unsupported backup version" }
        val s = MedicineSnapshot(
            obj.getJSONArray("profiles").toList { UserProfile(it.getLong("id"), it.getString("displayName"), it.getString("icon")) },
            obj.getJSONArray("medicines").toList { Medication(it.getLong("id"), it.getLong("profileId"), it.getString("name"), it.getString("genericName"), it.getString("photoUri"), it.getString("type"), it.getString("dose"), it.getString("instructions"), it.getString("foodNote"), it.getString("professional"), it.getString("pharmacy"), if (it.isNull("stock")) null else it.getDouble("stock"), if (it.isNull("unitsPerDose")) null else it.getDouble("unitsPerDose")) },
            obj.getJSONArray("schedules").toList { MedicationSchedule(it.getLong("id"), it.getLong("medicationId"), it.getLong("startEpochDay"), if (it.isNull("endEpochDay")) null else it.getLong("endEpochDay"), it.getString("timesCsv"), it.getInt("daysMask"), if (it.isNull("intervalHours")) null else it.getInt("intervalHours"), it.getBoolean("oneTime"), it.getBoolean("active")) },
            obj.getJSONArray("events").toList { DoseEvent(it.getLong("id"), it.getString("doseKey"), it.getLong("medicationId"), it.getLong("scheduledAt"), it.getString("status"), it.getLong("recordedAt"), it.getString("notes"), if (it.has("stockDeducted") && !it.isNull("stockDeducted")) it.getDouble("stockDeducted") else null) },
            obj.getJSONObject("reminder").let { ReminderSettings(silent = it.getBoolean("silent"), vibrate = it.getBoolean("vibrate"), hideNames = it.getBoolean("hideNames"), snoozeMinutes = it.getInt("snoozeMinutes"), customSoundUri = it.getString("customSoundUri")) },
            obj.getJSONObject("user").let { UserSettings(language = it.getString("language"), darkMode = it.getBoolean("darkMode")) }
        )
        // A backup with no photoAssets object restores no photos.
        val assets = obj.optJSONObject("photoAssets") ?: JSONObject()
        val dir = File(context.filesDir, "med_photos").apply { mkdirs() }
        for (name in assets.keys()) {
            // Each name is validated before writing, so a crafted key cannot escape the directory;
            // a failure partway leaves photos already written in place.
            require(name.matches(Regex("[a-f0-9-]{36}\\.jpg")))
            // DEFAULT decoding also accepts the NO_WRAP text toJson produces.
            val data = Base64.decode(assets.getString(name), Base64.DEFAULT)
            require(data.size <= 2_000_000)
            File(dir, name).writeBytes(data)
        }
        return s
    }

    fun importPhoto(context: Context, uri: Uri): String {
        // A random UUID name matches the pattern toJson and fromJson require and avoids collisions
        // with existing photos.
        val name = UUID.randomUUID().toString() + ".jpg"
        val dir = File(context.filesDir, "med_photos").apply { mkdirs() }
        val output = dir.resolve(name)
        var copied = 0L
        requireNotNull(context.contentResolver.openInputStream(uri)).use { input ->
            output.outputStream().use { out ->
                val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val n = input.read(buf); if (n == -1) break
                    copied += n
                    // The limit is checked on the running total before each write, so a
                    // 2,000,001-byte image throws while reading its final chunk.
                    require(copied <= 2_000_000) { "Image too large (2 MB maximum)" }
                    out.write(buf, 0, n)
                }
            }
        }
        // This prefix is what toJson uses to decide which photos to embed.
        return "photo:$name"
    }
}
