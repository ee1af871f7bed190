/*
 * Metrix exception for session errors that also carries key-value pairs as data.
 */
package ir.dorravo.session

import ir.dorravo.internal.MetrixException
import kotlin.Pair

class SessionException(message: String, vararg val data: Pair<String, Any>) : MetrixException(message)
