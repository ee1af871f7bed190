/*
 * Produces an uppercase hex SHA-256 signature from a timestamp, four persisted secrets and five
 * parameter values chosen by those numbers.
 */
package app.core

import app.storage.PrefsStorage
import ir.dorravo.SDKSignature
import java.security.MessageDigest
import javax.inject.Inject

class RequestSigner @Inject constructor(
    metrixStorage: PrefsStorage
) {
    var isSigned by metrixStorage.booleanPref("is_SDK_signed", false)
    var sdkSignature by metrixStorage.objectPref("sdk_signature", SDKSignature(), SDKSignature::class.java)

    fun sign(
        input: Map<String, Any?>,
        timestamp: Long
    ): String {
        // Sorting makes the chosen values independent of map order. An empty map gives a size of
        // zero, and the modulo then throws ArithmeticException.
        val sortedParamsKeys = input.keys.sorted().toList()
        val paramsSize = sortedParamsKeys.size
        // Each number picks a key index. With keys [a, b, c] and timestamp 10, 10 modulo 3 is 1,
        // which selects b. Indices may repeat.
        val indices = listOf(
            timestamp.modulo(paramsSize),
            sdkSignature.firstSecret.modulo(paramsSize),
            sdkSignature.secondSecret.modulo(paramsSize),
            sdkSignature.thirdSecret.modulo(paramsSize),
            sdkSignature.fourthSecret.modulo(paramsSize)
        )
        val dataToHash = "" +
                timestamp +
                sdkSignature.firstSecret +
                sdkSignature.secondSecret +
                sdkSignature.thirdSecret +
                sdkSignature.fourthSecret +
                indices.joinToString("") { input[sortedParamsKeys[it]].toString() }

        val hash = MessageDigest.getInstance("SHA-256")
        val hexChars = "0123456789ABCDEF"
        val bytes = hash.digest(dataToHash.toByteArray())
        return with(StringBuilder(2 * bytes.size)) {
            for (b in bytes) {
                val bi = b.toInt()
                // The mask keeps negative bytes in range, so byte -1 becomes "FF".
                append(hexChars[(bi shr 4) and 0xf])
                append(hexChars[bi and 0xf])
            }
            toString()
        }
    }
}
