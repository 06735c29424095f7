package app.browse

/**
 * Loads the collections of [viewModel] for step 0; otherwise runs the fetch matching its current load step.
 */
internal suspend fun refreshViewModel(step: Int, viewModel: ContentPagerViewModel) {
    // Any load step other than 1 or 2 makes a nonzero step do nothing.
    if (step == 0) {
        viewModel.fetchCollections()
    } else {
        when (viewModel.loadStep) {
            1 -> viewModel.fetchSearchResults()
            2 -> viewModel.fetchBooks()
        }
    }
}
