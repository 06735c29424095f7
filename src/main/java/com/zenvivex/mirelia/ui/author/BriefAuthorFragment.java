/*
 * Lists the books of one author and loads them in pages through a loader. The author from the
 * arguments supplies the id for AuthorBooksAdapter, which also acts as the loader callbacks; when
 * the adapter asks for more, its callback restarts the same loader id. Tablets get a grid whose
 * column count follows the configuration, with the progress item spanning a full row. Phones get a
 * vertical list with horizontal dividers. The loader is created in onCreate and destroyed in
 * onDestroy.
 */
package com.zenvivex.mirelia.ui.author;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.d_2;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.adapters.AuthorBooksAdapter;
import com.zenvivex.mirelia.infrastructure.models.Author;
import com.zenvivex.mirelia.infrastructure.utils.Utils;
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration;

/**
 * Presenter for short Author details. Contains books written by the Author.
 */
public class BriefAuthorFragment extends Fragment {
    /**
     * Id in this fragment's own loader manager, separate from ids in the activity's manager.
     */
    private static final int LOADER_AUTHOR_BOOKS = 1017;

    private AuthorBooksAdapter mBooksAdapter;
    private RecyclerView mRecyclerView;

    public static BriefAuthorFragment newInstance(Author author) {
        Bundle args = new Bundle();
        args.putSerializable("data", author);
        BriefAuthorFragment fragment = new BriefAuthorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // These checks fail at once with a clear message when the fragment was built without
        // newInstance.
        if (args == null) {
            throw new NullPointerException("Arguments can't be null. Please run newInstance(Author author)");
        }
        Author author = (Author) args.getSerializable("data");
        if (author == null) {
            throw new NullPointerException("Author can't be null. Please run newInstance(Author author)");
        }

        mBooksAdapter = new AuthorBooksAdapter((d_2) getActivity(), new AuthorBooksAdapter.AdapterCallback() {
            @Override
            public void onLoadMore() {
                // restartLoader drops the current loader and has the adapter create a new one, so
                // each request starts a fresh load whose result goes to the adapter.
                getLoaderManager().restartLoader(LOADER_AUTHOR_BOOKS, null, mBooksAdapter);
            }

            @Override
            public void onError(String errorMessage) {

            }
        }, author.getId());

        // Started before any view exists; results go to the adapter, which is attached to the
        // RecyclerView later in onCreateView.
        getLoaderManager().initLoader(LOADER_AUTHOR_BOOKS, null, mBooksAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycler, container, false);

        mRecyclerView = rootView.findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(createLayoutManager(getResources().getConfiguration()));

        // show dividers on phone version
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            // The getDrawable overload that takes a theme exists from API 21; older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mRecyclerView.addItemDecoration(new DividerItemDecoration(
                        getResources().getDrawable(android.R.drawable.divider_horizontal_dark, null)));
            } else {
                mRecyclerView.addItemDecoration(new DividerItemDecoration(
                        getResources().getDrawable(android.R.drawable.divider_horizontal_dark)));
            }
        }

        mRecyclerView.setAdapter(mBooksAdapter);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets rebuild the layout manager, because only the grid's column count depends on
        // the configuration; notifyDataSetChanged then binds the items again under the new
        // manager.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mRecyclerView.setLayoutManager(createLayoutManager(newConfig));
            mBooksAdapter.notifyDataSetChanged();
        }
    }

    private RecyclerView.i createLayoutManager(Configuration configuration) {
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // The final columns value is captured by the span lookup below, so a progress item
            // spans exactly as many cells as the grid has columns.
            final int columns = Utils.getNumberOfGridColumns(configuration);
            // Orientation 1 is vertical, and false keeps the normal, non-reversed order.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns, 1, false);
            layoutManager.a(new GridLayoutManager.c_2() {
                @Override
                public int getSpanSize(int position) {
                    // book items take one cell, the progress item spans the whole row
                    switch (mBooksAdapter.getItemViewType(position)) {
                        case 0:
                            return 1;
                        case 1:
                            return columns;
                        default:
                            return -1;
                    }
                }
            });

            return layoutManager;
        } else {
            // Phones get a plain vertical list in the same orientation and order.
            return new LinearLayoutManager(getContext(), 1, false);
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the loader here stops further loads from reaching the adapter once the
        // fragment is gone.
        getLoaderManager().destroyLoader(LOADER_AUTHOR_BOOKS);
        super.onDestroy();
    }
}
