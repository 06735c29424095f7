package app.browse

import android.widget.AbsListView

class PagingScrollListener(private val fragment: GenreListFragment) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // With nothing visible there is no bottom to detect.
        if (visibleItemCount == 0) return
        // The trigger fires one row before the end. Example: first 10 plus 10 visible is 20, which
        // is at least 21 - 1.
        val bottomReached = (firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)
        if (bottomReached) {
            val vm = fragment.viewModel
            // No further pages are requested once items.size reaches maxPages.
            // While a load runs the call would be dropped, so the page is not advanced either.
            if (vm.items.size < vm.maxPages && vm.loadJob?.isActive != true) {
                vm.page++
                vm.loadNextPage()
            }
        }
    }
}
