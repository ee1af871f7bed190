/*
 * Dagger module that holds the Context given to its constructor.
 */
package app.core.component

import android.content.Context
import dagger.Module
import javax.inject.Inject

@Module
class ContextModule @Inject constructor(val context: Context)
