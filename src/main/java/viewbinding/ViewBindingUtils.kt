package viewbinding

import android.view.View
import androidx.viewbinding.ViewBindings

/**
 * The view-binding lookup (androidx.viewbinding.ViewBindings.findChildViewById) under the name and
 * argument order that FeedbackActivity calls it by.
 */
object ViewBindingUtils {
    fun findChildViewById(id: Int, rootView: View): View? = ViewBindings.findChildViewById(rootView, id)
}
