/*
 * Fetches one collection by the model's id and pushes it into the model's collections flow. A
 * failed or empty reply emits nothing.
 */
package app.collection

import com.zenvivex.mirelia.infrastructure.models.CollectionResponse

class PageFetcher(private val viewModel: CollectionsViewModel) {
    suspend fun fetchCollection() {
        val response = viewModel.apiInterface.getCollection(viewModel.collectionId)
        if (!response.isSuccess) {
            return
        }
        // A successful reply without a collection is also dropped silently.
        val collection = (response.getOrNull() as CollectionResponse).getCollection() ?: return
        viewModel.collectionsFlow.emit(collection)
    }
}
