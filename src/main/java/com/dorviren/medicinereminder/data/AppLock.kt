/*
 * Protects the app with a password. set() stores a random 16-byte salt and a PBKDF2 hash, both
 * Base64, in the private "user_lock" preferences. The lock counts as enabled whenever a "hash"
 * entry exists. verify() derives the hash again from the stored salt and compares the two, and
 * clear() wipes the preferences only after verify() succeeds.
 */
package com.dorviren.medicinereminder.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * App-Lock password gate: PBKDF2-HMAC-SHA256 with a random salt,
 * stored in shared preferences.
 */
object AppLock {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("user_lock", Context.MODE_PRIVATE)

    fun enabled(context: Context): Boolean = prefs(context).contains("hash")

    private fun derive(password: CharArray, salt: ByteArray): ByteArray {
        // 160,000 iterations with a 256-bit key length, so the result is 32 bytes.
        val spec = PBEKeySpec(password, salt, 160_000, 256)
        return try {
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded!!
        } finally {
            // The finally block wipes the spec's copy of the password even when key generation
            // throws.
            spec.clearPassword()
        }
    }

    /** Enable the lock with [password] (needs ≥6 chars). */
    fun set(context: Context, password: String) {
        // A password shorter than six characters throws IllegalArgumentException before anything
        // is stored.
        require(password.length >= 6) { "App lock password \u1021\u1014\u100a\u103a\u1038\u1006\u102f\u1036\u1038 \u1046 \u101c\u102f\u1036\u1038\u101c\u102d\u102f\u1021\u1015\u103a\u101e\u100a\u103a" }
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hash = derive(password.toCharArray(), salt)
        prefs(context).edit()
            .putString("salt", Base64.encodeToString(salt, Base64.NO_WRAP))
            .putString("hash", Base64.encodeToString(hash, Base64.NO_WRAP))
            .apply()
    }

    fun verify(context: Context, password: String): Boolean {
        // With no stored hash, any password passes, so clear() on an unlocked app returns true.
        if (!enabled(context)) return true
        val salt = Base64.decode(prefs(context).getString("salt", ""), Base64.DEFAULT)
        val hash = Base64.decode(prefs(context).getString("hash", ""), Base64.DEFAULT)
        // MessageDigest.isEqual compares the whole arrays and does not stop at the first differing
        // byte.
        return MessageDigest.isEqual(hash, derive(password.toCharArray(), salt))
    }

    /** Turn the lock off — requires the current password. */
    fun clear(context: Context, password: String): Boolean {
        if (!verify(context, password)) return false
        // Clearing removes both salt and hash, which makes enabled() false.
        prefs(context).edit().clear().apply()
        return true
    }
}
