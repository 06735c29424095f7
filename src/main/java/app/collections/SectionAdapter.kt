package app.collections

import androidx.recyclerview.widget.RecyclerView

/** A result list that reports its item count to the screen showing it. */
abstract class SectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listener: LoadListener? = null
}
