package ir.dorravo

/**
 * The id is given once, even when the listener is set twice or set after the id arrived.
 */
interface UserIdListener {
    fun onUserIdReceived(userId: String)
}
