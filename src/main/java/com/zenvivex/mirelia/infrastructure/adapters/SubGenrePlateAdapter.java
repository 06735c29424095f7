/*
 * Backs a list of sub-genre plates, one per Genre, filled from loader results delivered to
 * onLoadFinished. getView reuses recycled rows by storing each row's SubGenrePlateHolder as the
 * view's tag, so a holder is built only when a row is first inflated. getData and setData work on
 * the same list that the rows are drawn from.
 */
package com.zenvivex.mirelia.infrastructure.adapters;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.d_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.Genre;
import com.zenvivex.mirelia.ui.viewholders.SubGenrePlateHolder;

import java.util.ArrayList;
import java.util.List;

public class SubGenrePlateAdapter extends AbsSubGenreAdapter {

    private final LayoutInflater mInflater;
    private final List<Genre> mDataList;
    /**
     * Given to every plate holder along with mActivity.
     */
    private final View.OnClickListener mOnBookClickListener;
    private final d_2 mActivity;

    public SubGenrePlateAdapter(d_2 activity,
                                View.OnClickListener listener) {
        mInflater = LayoutInflater.from(activity);
        mOnBookClickListener = listener;
        mDataList = new ArrayList<>();
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Genre getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The genre's id serves as the row id.
        return mDataList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubGenrePlateHolder h;
        // A null convertView means there is no recycled row; each new row gets its holder stored
        // as the tag, which the else branch relies on when it casts.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_genre_books_plate,
                    parent, false);
            h = new SubGenrePlateHolder(convertView, mOnBookClickListener, mActivity);
            convertView.setTag(h);
        } else {
            h = (SubGenrePlateHolder) convertView.getTag();
        }
        // Rebinding on every call is needed because a recycled row may still show a different
        // genre.
        h.setGenre(getItem(position));

        return convertView;
    }

    @Override
    public void onLoadFinished(Loader loader, Bundle data) {
        // Zero means success; a non-zero error id leaves the current genres on screen.
        int errorMsgId = data.getInt("error_message", 0);
        if (errorMsgId == 0) {
            List<Genre> items = (List<Genre>) data.getSerializable("data");
            setData(items);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public List<Genre> getData() {
        // Returns the live list, so changes made through it are not followed by
        // notifyDataSetChanged.
        return mDataList;
    }

    @Override
    public void setData(List<Genre> data) {
        // Null is ignored and keeps the current genres; any other list, empty included, replaces
        // them.
        if (data != null) {
            mDataList.clear();
            notifyDataSetChanged();

            mDataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Orders two genres by their group names, ignoring case, returning negative, zero or positive
     * as compareToIgnoreCase does.
     */
    private static int compareByGroupName(Genre a, Genre b) {
        return a.getGroup().name.compareToIgnoreCase(b.getGroup().name);
    }
}
