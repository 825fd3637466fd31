package ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The AppCompat base of the app's activities.
 */
open class BaseCompatActivity : AppCompatActivity()
