/*
 * Shows a book's description view followed by recommended books, with a progress row while a
 * RecommendationsLoader runs. The adapter is its own loader callbacks: onCreateLoader clears
 * mLoaderFinished so the progress row appears, and onLoadFinished appends the books and reports
 * success or the error to AdapterCallback. The row layout depends on mLoaderFinished and mItems
 * together. Position 0 is always the header, and book positions are shifted by one.
 */
package com.zenvivex.mirelia.infrastructure.adapters;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.d_2;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.loaders.RecommendationsLoader;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.BooksResponse;
import com.zenvivex.mirelia.infrastructure.utils.Router;
import com.zenvivex.mirelia.shared.OnItemClickListener;
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsForBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements LoaderManager.LoaderCallbacks<BooksResponse> {

    public final static int TYPE_HEADER = 0;
    public final static int TYPE_ITEM = 1;
    public final static int TYPE_PROGRESS = 2;

    private final d_2 mActivity;
    private final LayoutInflater mInflater;
    private final List<Book> mItems;
    private final AdapterCallback mCallback;
    /**
     * Comes from the caller and is used as is for the header row, without being inflated.
     */
    private final View mBookDescriptionView;
    private final int mBookId;
    /**
     * False until a load result arrives; while false, getItemCount reports exactly two rows.
     */
    private boolean mLoaderFinished;

    public interface AdapterCallback {
        void onLoadFinished();

        void onError(String error);
    }

    public RecommendationsForBookAdapter(d_2 activity, int bookId,
                                         AdapterCallback callback,
                                         View bookDescriptionView) {
        mActivity = activity;
        mInflater = LayoutInflater.from(mActivity);
        mItems = new ArrayList<>();
        mBookId = bookId;
        mCallback = callback;
        mBookDescriptionView = bookDescriptionView;
    }

    /**
     * Counts books only, leaving out the header and progress rows.
     */
    public int getNumberOfItems() {
        return mItems.size();
    }

    @Override
    public int getItemCount() {
        // Before the result there are 2 rows, the header and progress. After it there is the
        // header plus the books, so 4 books give 5 rows and a failure with no books gives 1.
        return mLoaderFinished ? mItems.size() + 1 : 2;
    }

    private void addItems(List<Book> items) {
        // Appends to any books already held; null or empty input changes nothing and sends no
        // notify.
        if (items != null && items.size() > 0) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public Loader<BooksResponse> onCreateLoader(int i, Bundle bundle) {
        // Reset before the loader starts, so the row count returns to 2 and the progress row
        // shows.
        mLoaderFinished = false;
        notifyDataSetChanged();
        return new RecommendationsLoader(mActivity, mBookId);
    }

    @Override
    public void onLoadFinished(Loader<BooksResponse> loader, BooksResponse data) {
        mLoaderFinished = true;
        if (data != null && data.isSuccess()) {
            addItems(data.getBooks());
            mCallback.onLoadFinished();
        } else {
            // The error passed on is null when no response object arrived; the notify removes the
            // progress row.
            mCallback.onError(data == null ? null : data.getError());
            notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<BooksResponse> loader) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_book, parent, false);
            BookViewHolder holder = new BookViewHolder(view);
            // A click opens "book/<id>" through Router and passes the book's title; long clicks do
            // nothing.
            holder.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(Book book) {
                    Router.routeTo("book/" + book.getId(), mActivity, book.getTitle());
                }

                @Override
                public void onItemLongClick(Book book) {
                    // empty
                }
            });
            return holder;
        } else if (viewType == TYPE_HEADER) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclasses around the
            // header and progress views.
            return new RecyclerView.ViewHolder(mBookDescriptionView){};
        } else {
            View progressView = mInflater.inflate(R.layout.item_progress, parent, false);
            return new RecyclerView.ViewHolder(progressView){};
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header and progress rows keep fixed content, so only book rows are bound; position 1
        // maps to mItems index 0.
        if (holder.getItemViewType() == TYPE_ITEM) {
            BookViewHolder bookHH = (BookViewHolder) holder;
            bookHH.setup(mItems.get(position - 1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // The progress row shows only while no books are held and the load is unfinished. On a
        // reload with books already listed, position 1 shows the first book, and getItemCount
        // still reports 2 until the result arrives.
        if (mItems.size() == 0 && position == 1 && !mLoaderFinished) {
            return TYPE_PROGRESS;
        }
        return TYPE_ITEM;
    }
}
