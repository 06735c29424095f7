package com.zenvivex.mirelia.infrastructure.utils

import android.util.Log

/**
 * Debug log of the widgets: the sender's class name is the tag.
 */
object Logger {
    @JvmStatic
    fun log(sender: Any, text: String) {
        Log.d(sender.javaClass.simpleName, text)
    }
}
