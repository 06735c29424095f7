package app.collection

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.ui.MainActivity
import kotlinx.coroutines.flow.FlowCollector

/** Kind 0 takes the loaded collection (and its title); any other kind the collection's books. */
class ResultCollector(private val owner: CollectionFragment, private val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            owner.collection = value as Collection
            (owner.activity as? MainActivity)?.updateTitle(owner)
        } else {
            owner.adapter.submitList(value as List<Book>)
        }
    }
}
