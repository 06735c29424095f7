/*
 * Lists the books of a genre that has no subgenres, fetched by loader 3 with GenreRecycleAdapter
 * as its callbacks; the adapter reports results through onDataLoaded and onErrorLoad. Phones get a
 * vertical list with dividers. Tablets get a grid whose column count comes from the configuration,
 * and the grid is rebuilt when the configuration changes. Scrolling near the end forces loader 3
 * to load more, a swipe clears the adapter and restarts the loader, and tapping a book routes to
 * its page. onViewCreated builds the adapter before onActivityCreated starts the loader with it.
 */
package com.zenvivex.mirelia.ui.genre;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.d_2;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.adapters.AdapterCallback;
import com.zenvivex.mirelia.infrastructure.adapters.GenreRecycleAdapter;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.utils.Router;
import com.zenvivex.mirelia.infrastructure.utils.Utils;
import com.zenvivex.mirelia.shared.OnItemClickListener;
import com.zenvivex.mirelia.ui.BaseSearchableFragment;
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration;
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout;

public class SimpleGenreFragment extends BaseSearchableFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterCallback {

    private GenreRecycleAdapter mGenreAdapter;


    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private StatefulRecycleLayout mStatefulRecycleLayout;

    private final RecyclerView.n mOnRecycleScrollListener = new RecyclerView
            .n() {
        private int mVisibleItemCount;
        private int mTotalItemCount;
        private int mFirstVisibleItem;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Read from the RecyclerView on each call, because onConfigurationChanged can swap in
            // a new manager.
            RecyclerView.i layoutManager = recyclerView.getLayoutManager();

            mVisibleItemCount = mRecyclerView.getChildCount();
            mTotalItemCount = layoutManager.getItemCount();
            // Both managers that createLayoutManager builds provide findFirstVisibleItemPosition;
            // the cast takes it from whichever one is set.
            if (layoutManager instanceof LinearLayoutManager)
                mFirstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            else
                mFirstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();

            // Example: first visible 10, 6 children, 17 items gives 16 >= 16, so loader 3 loads
            // more; with no children nothing is forced.
            if (mVisibleItemCount != 0) {
                if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount - 1) {
                    getLoaderManager().getLoader(3).forceLoad();
                }
            }
        }
    };

    public static SimpleGenreFragment newInstance(int id) {
        Bundle args = new Bundle();
        // Read back in onViewCreated to tell the adapter which genre to load; Bundle.getInt gives
        // 0 if the key is missing.
        args.putInt("id", id);
        SimpleGenreFragment fragment = new SimpleGenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mStatefulRecycleLayout = (StatefulRecycleLayout) view.findViewById(R.id.stateful_recycle_layout);
        mStatefulRecycleLayout.hideProgress();

        mRecyclerView = mStatefulRecycleLayout.getRecyclerView();
        mRecyclerView.setHasFixedSize(true);

        // Dividers are drawn only in the phone list, never between tablet grid cells.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // Add divider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark, null)));
            } else {
                mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(android.R.drawable.divider_horizontal_dark)));
            }
        }

        // The manager is built before mGenreAdapter exists. The span lookup reads that field only
        // when layout runs, which is after setAdapter below.
        mRecyclerView.setLayoutManager(createLayoutManager(getResources().getConfiguration()));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_6);

        int id = getArguments().getInt("id");
        mGenreAdapter = new GenreRecycleAdapter(view.getContext(), id);
        // A tap opens the book through Router with a "book/<id>" route and the book's title; long
        // taps do nothing.
        mGenreAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Book book) {
                Router.routeTo("book/" + book.getId(), (d_2) getActivity(), book.getTitle());
            }

            @Override
            public void onItemLongClick(Book book) {
                // Nothing to do
            }
        });
        mGenreAdapter.setCallback(this);
        mRecyclerView.setAdapter(mGenreAdapter);
    }

    private RecyclerView.i createLayoutManager(Configuration configuration) {
        RecyclerView.i layoutManager;

        // Set different Layout Managers
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // The column count follows the configuration passed in, so a rotation can change it.
            final int columns = Utils.getNumberOfGridColumns(configuration);
            layoutManager = new GridLayoutManager(getContext(), columns, GridLayoutManager.VERTICAL, false);
            ((GridLayoutManager) layoutManager).a(new GridLayoutManager.c_2() {
                @Override
                public int getSpanSize(int position) {
                    // View type 0 spans the whole row, type 1 takes a single column
                    switch (mGenreAdapter.getItemViewType(position)) {
                        // Example: with 3 columns a type 0 row reports 3 and each type 1 item
                        // reports 1, so three items share a row.
                        case 0:
                            return columns;
                        case 1:
                            return 1;
                        default:
                            return -1;
                    }
                }
            });
        } else {
            // Phones get a single vertical list whatever the configuration.
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        }

        return layoutManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the tablet grid depends on the configuration. The new manager takes the new column
        // count, and notifyDataSetChanged rebinds the items to it.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mRecyclerView.setLayoutManager(createLayoutManager(newConfig));
            mGenreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The spinner stays on until the adapter reports through onDataLoaded or onErrorLoad.
        mSwipeRefreshLayout.setRefreshing(true);
        getLoaderManager().initLoader(3, null, mGenreAdapter);
    }

    @Override
    public void onDestroy() {
        // The adapter is null if the view was never created, because onViewCreated builds it.
        if (mGenreAdapter != null)
            mGenreAdapter.removeCallback();
        getLoaderManager().destroyLoader(3);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The listener exists only between onResume and onPause, so no loads are forced while the
        // fragment is paused.
        mRecyclerView.removeOnScrollListener(mOnRecycleScrollListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        mRecyclerView.addOnScrollListener(mOnRecycleScrollListener);
        super.onResume();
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
        // The adapter's items are cleared before loader 3 restarts, so the old entries are gone
        // before the new results arrive.
        mGenreAdapter.resetItems();
        getLoaderManager().restartLoader(3, null, mGenreAdapter);
    }
}
