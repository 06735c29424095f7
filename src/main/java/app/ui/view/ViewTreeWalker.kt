package app.ui.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

/**
 * Yields [view] first and then, when it is a [ViewGroup], every view below it.
 */
@Suppress("FunctionName")
fun ViewTreeWalker(view: View): Sequence<View> = sequence {
    // The sequence is lazy, so views are visited only as consumed.
    yield(view)
    if (view is ViewGroup) {
        yieldAll(view.descendants)
    }
}
