/*
 * Shows the catalog's genre list in a RecyclerView filled by GenreListAdapter, which also serves
 * as the callbacks for loader 1 and reports results back through onDataLoaded and onErrorLoad.
 * onActivityCreated builds the adapter and starts the loader with the swipe spinner on. A swipe
 * restarts the loader, and scrolling near the end forces it to load more. onViewCreated must have
 * set up the views before onActivityCreated runs, since that step attaches the adapter to
 * mRecycleView.
 */
package com.zenvivex.mirelia.ui.genre;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.d_2;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.adapters.AdapterCallback;
import com.zenvivex.mirelia.infrastructure.adapters.GenreListAdapter;
import com.zenvivex.mirelia.infrastructure.utils.TypefaceSpan;
import com.zenvivex.mirelia.shared.TitledFragment;
import com.zenvivex.mirelia.ui.BaseSearchableFragment;
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout;

public class CatalogFragment extends BaseSearchableFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterCallback, TitledFragment {

    private RecyclerView mRecycleView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StatefulRecycleLayout mStatefulRecycleLayout;

    private GenreListAdapter mCatalogAdapter;

    // Listener used to catch the moments when we need to actually load next portion of data
    private final RecyclerView.n mOnRecycleScrollListener = new RecyclerView
            .n() {
        private int mVisibleItemCount;
        private int mTotalItemCount;
        private int mFirstVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The number of item views currently laid out stands in for the visible count.
            mVisibleItemCount = mRecycleView.getChildCount();
            mTotalItemCount = mLayoutManager.getItemCount();
            mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

            // With no laid-out children the list is empty or not drawn yet, so no load is forced.
            if (mVisibleItemCount != 0) {
                // Fires within one item of the end. Example: first visible 7, 3 children, 11 items
                // gives 10 >= 10, so loader 1 loads more.
                if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount - 1) {
                    // Loader 1 exists because initLoader in onActivityCreated runs before onResume
                    // adds this listener.
                    getLoaderManager().getLoader(1).forceLoad();
                }
            }
        }
    };

    public static CatalogFragment newInstance() {
        return new CatalogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field so the scroll listener can ask it for the item count and the first
        // visible position.
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mStatefulRecycleLayout = (StatefulRecycleLayout) view.findViewById(R.id.stateful_recycle_layout);
        // The swipe spinner turned on in onActivityCreated shows the first load instead of this
        // progress view.
        mStatefulRecycleLayout.hideProgress();

        mRecycleView = mStatefulRecycleLayout.getRecyclerView();
        mRecycleView.setLayoutManager(mLayoutManager);
        mRecycleView.setHasFixedSize(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_6);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is passed to initLoader as loader 1's callbacks, so it receives the loaded
        // data itself; setCallback(this) lets it report counts and errors back here.
        mCatalogAdapter = new GenreListAdapter((d_2) getActivity());
        mCatalogAdapter.setCallback(this);
        mRecycleView.setAdapter(mCatalogAdapter);

        // The spinner stays on until onDataLoaded or onErrorLoad turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        getLoaderManager().initLoader(1, null, mCatalogAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so loads are only forced while the fragment is
        // resumed.
        mRecycleView.addOnScrollListener(mOnRecycleScrollListener);
    }

    @Override
    public void onPause() {
        mRecycleView.removeOnScrollListener(mOnRecycleScrollListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The adapter drops its callback before loader 1 is destroyed.
        mCatalogAdapter.removeCallback();
        getLoaderManager().destroyLoader(1);
        super.onDestroy();
    }

    @Override
    public void onDataLoaded(int itemsCount) {
        mStatefulRecycleLayout.hideProgress();
        // Zero items shows the empty view; any other count hides it.
        if (itemsCount == 0) {
            mStatefulRecycleLayout.initEmptyView(R.string.nothing_found, R.drawable.search_empty, 0);
        } else {
            mStatefulRecycleLayout.hideEmptyView();
        }

        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorLoad() {
        mStatefulRecycleLayout.hideProgress();
        mStatefulRecycleLayout.initErrorView(R.string.nothing_found, R.drawable.search_empty, 0);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Loader 1 restarts with the same adapter as its callbacks, and the spinner set by the
        // swipe is cleared when results arrive.
        getLoaderManager().restartLoader(1, null, mCatalogAdapter);
    }

    @Override
    public SpannableString getTitle() {
        // Set customized title
        SpannableString title = new SpannableString(getString(R.string.menu_catalog));
        // The span covers the whole text, 0 to length, so the named font applies to every
        // character.
        title.setSpan(new TypefaceSpan(getContext(), "Circe-Regular.otf"),
                0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return title;
    }
}
