/*
 * Shows a genre's books in a RecyclerView, optionally preceded by one banner pager row. The
 * adapter is its own loader callbacks: onCreateLoader builds a GenreLoader for the genre id, and
 * onLoadFinished appends the returned books and then asks ApiManager for the genre's banners,
 * whose response fills mBanners. The two lists are shared state. Whenever mBanners is non-empty,
 * position 0 becomes the header and every book moves down one row, so getItemCount,
 * getItemViewType and onBindViewHolder must all apply the same offset rule.
 */
package com.zenvivex.mirelia.infrastructure.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.api.ApiManager;
import com.zenvivex.mirelia.infrastructure.loaders.GenreLoader;
import com.zenvivex.mirelia.infrastructure.models.Banner;
import com.zenvivex.mirelia.infrastructure.models.BannersResponse;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.shared.OnItemClickListener;
import com.zenvivex.mirelia.ui.viewholders.BannersViewHolder;
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.b_2;
import retrofit2.d_2;
import retrofit2.l;

public class GenreRecycleAdapter extends AbsAdapter<RecyclerView.ViewHolder>
        implements LoaderManager.LoaderCallbacks<Bundle> {
    /**
     * View type for the banner pager row, returned only for position 0 while at least one banner
     * is held.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_ITEM = 1;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mGenreId;
    /**
     * Books in display order; onLoadFinished appends to it, while onLoaderReset and resetItems
     * empty it.
     */
    private final List<Book> mDataList;
    /**
     * Banners handed to the header row; whether it is empty decides if the one-row header offset
     * applies.
     */
    private final List<Banner> mBanners;
    /**
     * Book clicks are forwarded here without a null check, so it must be set before any book row
     * can be clicked.
     */
    private OnItemClickListener mOnItemClickListener;

    public GenreRecycleAdapter(Context context, int genreId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGenreId = genreId;
        mDataList = new ArrayList<>();
        mBanners = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                View view = mInflater.inflate(R.layout.layout_banners_pager, parent, false);
                return new BannersViewHolder(view);
            }
            case TYPE_ITEM: {
                View view = mInflater.inflate(R.layout.item_book, parent, false);
                BookViewHolder bookViewHolder = new BookViewHolder(view);
                // The wrapper reads mOnItemClickListener at click time, so a listener set after
                // the rows were created still receives clicks; long clicks do nothing.
                bookViewHolder.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Book book) {
                        mOnItemClickListener.onItemClick(book);
                    }

                    @Override
                    public void onItemLongClick(Book book) {
                        // empty
                    }
                });
                return bookViewHolder;
            }
        }
        // getItemViewType yields only TYPE_HEADER or TYPE_ITEM, so this is reached only for a view
        // type supplied from elsewhere.
        throw new RuntimeException("There is no type that matches the type " + viewType
                + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookViewHolder) {
            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            // Books sit one row lower when a banner header exists: with banners, position 3 binds
            // mDataList index 2; without banners it binds index 3.
            int offset = mBanners.size() > 0 ? 1 : 0;
            bookViewHolder.setup(mDataList.get(position - offset));
        } else if (holder instanceof BannersViewHolder) {
            BannersViewHolder bannersHolder = (BannersViewHolder) holder;
            bannersHolder.setBannersList(mBanners);
        }
    }

    @Override
    public int getItemCount() {
        int offset = mBanners.size() > 0 ? 1 : 0;
        // Example: 5 books with any banners give 6 rows, and 5 books with no banners give 5.
        return mDataList.size() + offset;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public Loader<Bundle> onCreateLoader(int i, Bundle bundle) {
        return new GenreLoader(mContext, mGenreId);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle bundle) {
        // A non-zero "error_message" marks a failed load; the books are then left as they were,
        // but the view is still refreshed and the count reported.
        int errorMsgId = bundle.getInt("error_message", 0);
        if (errorMsgId == 0) {
            List<Book> items = (List<Book>) bundle.getSerializable("data");
            // Appends rather than replaces, so books from an earlier delivery stay unless
            // resetItems or onLoaderReset empties the list first.
            if (items != null)
                mDataList.addAll(items);
        }
        notifyDataSetChanged();
        // mAdapterCallback comes from AbsAdapter; it receives the total number of books held, not
        // the number just added.
        mAdapterCallback.onDataLoaded(mDataList.size());
        // Banners are requested after every load result, including a failed one.
        loadBanners();
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {
        mDataList.clear();
        notifyDataSetChanged();
    }

    private boolean isPositionHeader(int position) {
        // Without banners there is no header, and position 0 is the first book.
        return mBanners.size() > 0 && position == 0;
    }

    private void loadBanners() {
        // The reply arrives asynchronously, and every outcome ends in a notify. Only a successful
        // BannersResponse with a non-null banner list replaces mBanners; any other response or a
        // failure keeps the current banners and just refreshes the rows.
        ApiManager.getInstance().getService().getBannersForGenre(mGenreId).a(new d_2<BannersResponse>() {
            @Override
            public void onResponse(b_2<BannersResponse> call, l<BannersResponse> response) {
                boolean loaded = false;
                if (response.a()) {
                    BannersResponse bannersResponse = response.b();
                    if (bannersResponse != null && bannersResponse.isSuccess()) {
                        if (bannersResponse.getBanners() != null) {
                            loaded = true;
                            // Clearing and notifying before adding lets the header row drop out,
                            // and the second notify brings it back with the new list; an empty
                            // returned list leaves no header at all.
                            mBanners.clear();
                            notifyDataSetChanged();
                            mBanners.addAll(bannersResponse.getBanners());
                            notifyDataSetChanged();
                        }
                    }
                }
                if (!loaded)
                    notifyDataSetChanged();
            }

            @Override
            public void onFailure(b_2<BannersResponse> call, Throwable t) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Empties both lists without notifying observers, so the shown rows are not redrawn by this
     * call alone.
     */
    public void resetItems() {
        mDataList.clear();
        mBanners.clear();
    }
}
