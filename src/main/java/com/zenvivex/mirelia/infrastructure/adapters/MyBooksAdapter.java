/*
 * Lists the user's books for one MyBooksType in a RecyclerView, each row inflated from item_book.
 * The type is fixed at construction and chooses the holder class, and setBooks replaces the whole
 * list.
 */
package com.zenvivex.mirelia.infrastructure.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.shared.OnItemClickListener;
import com.zenvivex.mirelia.ui.mybooks.MyBooksFragment;
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder;
import com.zenvivex.mirelia.ui.viewholders.MyBookViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyBooksAdapter extends RecyclerView.Adapter<BookViewHolder> {

    private final LayoutInflater mInflater;
    private final List<Book> mDataList = new ArrayList<>();
    private MyBooksFragment.MyBooksType mType;
    private final OnItemClickListener mOnBookClickListener;

    public MyBooksAdapter(Context context, MyBooksFragment.MyBooksType type, OnItemClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mOnBookClickListener = listener;
        mType = type;
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_book, parent, false);
        BookViewHolder holder;
        // VIEWED rows get a plain BookViewHolder and every other type gets MyBookViewHolder; all
        // holders share the one click listener passed to the constructor.
        if (mType == MyBooksFragment.MyBooksType.VIEWED) {
            holder = new BookViewHolder(view);
        } else {
            holder = new MyBookViewHolder(view);
        }
        holder.setOnItemClickListener(mOnBookClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int i) {
        holder.setup(mDataList.get(i));
    }

    @Override
    public long getItemId(int position) {
        // Book ids serve as item ids; RecyclerView uses them only when stable ids are enabled.
        return mDataList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Replaces the current list; passing null leaves the list empty.
     */
    public void setBooks(List<Book> books) {
        mDataList.clear();
        notifyDataSetChanged();
        if (books != null) {
            mDataList.addAll(books);
            notifyDataSetChanged();
        }
    }
}
