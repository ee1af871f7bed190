/*
 * Runs a setup hook when the platform creates this content provider, which happens as the app's
 * process starts. Subclasses supply initialize, and every data operation is a no-op that returns
 * null or zero.
 */
package ir.dorravo.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * A ContentProvider used only to run [initialize] when the host app's process starts; it serves
 * no data.
 */
abstract class InitProvider : ContentProvider() {

    abstract fun initialize(context: Context)

    override fun onCreate(): Boolean {
        // Without a context there is nothing to initialize, so onCreate reports that the provider
        // failed to load instead of calling initialize.
        initialize(context ?: return false)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
