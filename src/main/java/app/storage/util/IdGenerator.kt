package app.storage.util

import java.security.SecureRandom

/**
 * Random alphanumeric ids for events, parcels and sessions.
 */
object IdGenerator {

    private const val CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    fun generateId(length: Int): String = buildString(length) {
        // nextInt's bound is exclusive, so every index stays within 0..61. A length of 0 gives an
        // empty string.
        repeat(length) { append(CHARACTERS[random.nextInt(CHARACTERS.length)]) }
    }
}
