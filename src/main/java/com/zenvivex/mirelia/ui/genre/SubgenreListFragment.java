/*
 * Shows a genre's subgenres in a ListView. Loader 2 fetches them through SubgenresLoader, and the
 * data goes to whichever AbsSubGenreAdapter is current. It starts with the plate adapter;
 * onSwitch, driven by GenreFragment's menu toggle, builds the other kind of adapter from the same
 * data. Tapping a subgenre pushes a GenreFragment for it onto the back stack, tapping a book
 * routes to its page, and scrolling near the end forces loader 2 to load more.
 */
package com.zenvivex.mirelia.ui.genre;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.d_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.adapters.AbsSubGenreAdapter;
import com.zenvivex.mirelia.infrastructure.adapters.SubGenrePlateAdapter;
import com.zenvivex.mirelia.infrastructure.adapters.SubgenreListAdapter;
import com.zenvivex.mirelia.infrastructure.loaders.SubgenresLoader;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.Genre;
import com.zenvivex.mirelia.infrastructure.utils.Router;
import com.zenvivex.mirelia.ui.BaseSearchableFragment;

import java.util.List;

/**
 * List of subgenres, each shown with its books
 */
public class SubgenreListFragment extends BaseSearchableFragment implements
        LoaderManager.LoaderCallbacks<Bundle>,
        SwipeRefreshLayout.OnRefreshListener, SubGenreActionBarCallback {

    private AbsSubGenreAdapter mSubGenreAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;

    private Drawable mDivider;
    private int mDividerHeight;

    /** Item count at which loader 2 was last forced to load more; -1 when none. */
    private int mLastLoadTotal = -1;

    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // On an empty list this guard stops a load from being forced. Otherwise loader 2 loads
            // more once within one row of the end, at most once per item count. Example: first 5,
            // visible 4, total 10 gives 9 >= 9.
            if (visibleItemCount != 0) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1
                        && totalItemCount != mLastLoadTotal) {
                    mLastLoadTotal = totalItemCount;
                    getLoaderManager().getLoader(2).forceLoad();
                }
            }
        }
    };

    /**
     * The adapter's items must be Genre objects. The new GenreFragment replaces the activity's
     * container and goes on the back stack, so Back returns here.
     */
    private final AdapterView.OnItemClickListener mOnSubGenreClickListener = (parent, view, position, id) -> {
        GenreFragment genreFragment = GenreFragment.newInstance((Genre) parent.getItemAtPosition(position));

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, genreFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    };

    /**
     * The book comes from the clicked view's tag, so the adapter must tag book views with a Book.
     */
    private final View.OnClickListener mOnBookClickListener = v -> {
        Book book = (Book) v.getTag();
        Router.routeTo("book/" + book.getId(),
                (d_2) getActivity(),
                book.getTitle());
    };

    public static SubgenreListFragment newInstance(int id) {
        SubgenreListFragment fragment = new SubgenreListFragment();

        Bundle args  = new Bundle();
        // onCreateLoader reads this key as the genre to load.
        args.putInt("id", id);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_genre_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.text_6);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments neither an adapter nor loader 2 is set up.
        if (args == null)
            return;


        mSubGenreAdapter = new SubGenrePlateAdapter((d_2) getActivity(), mOnBookClickListener);

        mListView.setAdapter(mSubGenreAdapter);
        // The scroll and click listeners sit on the ListView itself, so they survive the adapter
        // swaps in onSwitch.
        mListView.setOnScrollListener(mOnScrollListener);

        mListView.setOnItemClickListener(mOnSubGenreClickListener);

        mSwipeRefreshLayout.setRefreshing(true);
        // args carries the genre id that onCreateLoader reads.
        getLoaderManager().initLoader(2, args, this);
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(2);
        super.onDestroy();
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        //Extract a payload
        int genreId = args.getInt("id");

        return new SubgenresLoader(getActivity(), genreId);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {
        // Results go to whichever adapter is current, so data loaded after a switch reaches the
        // new one.
        mSubGenreAdapter.onLoadFinished(loader, data);

        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
        mSubGenreAdapter.onLoaderReset(loader);
    }

    @Override
    public void onSwitch(boolean isPlateView) {
        // Remember the data
        List<Genre> data = mSubGenreAdapter.getData();

        // Switch the adapter instances
        if (isPlateView) {
            // Example: true rebuilds the plate adapter with the book click listener; false uses
            // SubgenreListAdapter holding the same genres.
            mSubGenreAdapter = new SubGenrePlateAdapter((d_2) getActivity(), mOnBookClickListener);
            mSubGenreAdapter.setData(data);
        } else {
            mSubGenreAdapter = new SubgenreListAdapter(getActivity());
            mSubGenreAdapter.setData(data);
        }
        mListView.setAdapter(mSubGenreAdapter);
    }

    @Override
    public void onRefresh() {
        Bundle args = getArguments();
        if (args == null)
            return;

        // Reset so that after the reload the first end-of-list hit can force a load again, even if
        // the item count repeats.
        mLastLoadTotal = -1;
        getLoaderManager().restartLoader(2, args, this);
    }
}
