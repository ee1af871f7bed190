package ir.dorravo

import ir.dorravo.internal.MetrixException

/**
 * Thrown when the host app's manifest lacks a valid `metrix_appId`.
 */
class MetrixManifestException(message: String) : MetrixException(message)
