package ir.dorravo.example

import android.app.Activity

/**
 * The example host app's second activity.
 */
class SecondActivity : Activity()
