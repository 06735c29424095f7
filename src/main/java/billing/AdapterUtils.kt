package billing

import androidx.recyclerview.widget.RecyclerView
import app.billing.notifyRangeDiff

/** Adapter change notices for a list whose items were replaced from [start] on. */
object AdapterUtils {
    /** Tells [adapter] that its [oldSize] items from [start] became [newSize] items. */
    @JvmStatic
    fun notifyChanged(adapter: RecyclerView.Adapter<*>, start: Int, newSize: Int, oldSize: Int) =
        adapter.notifyRangeDiff(start, oldSize, newSize)
}
