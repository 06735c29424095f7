/*
 * Shows an author's description as formatted HTML text with clickable links. The author travels as
 * a Serializable under the "data" key set by newInstance. The label is bound in onViewCreated and
 * filled in onActivityCreated, which runs after it, so the field is already set when updateViews
 * reads it.
 */
package com.zenvivex.mirelia.ui.author;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.Author;

import junit.framework.Assert;

/**
 * Fragment with Author summary
 */
public class AboutAuthorFragment extends Fragment {
    private TextView mAuthorDescLabel;

    /**
     * Stores the author in the arguments so it survives re-creation of the fragment;
     * onActivityCreated reads it back under the same "data" key.
     */
    public static AboutAuthorFragment newInstance(Author author) {
        Bundle args = new Bundle();
        args.putSerializable("data", author);
        AboutAuthorFragment fragment = new AboutAuthorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_author, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAuthorDescLabel = view.findViewById(R.id.author_description_label);
        // Links that Html.fromHtml produces are drawn either way, but they respond to taps only
        // with LinkMovementMethod set.
        mAuthorDescLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // These assertions throw AssertionFailedError when the fragment was created without
        // newInstance or with a null author.
        Assert.assertNotNull("Arguments can't be null. Please run newInstance(Author author)", args);
        Author author = (Author) args.getSerializable("data");
        Assert.assertNotNull("Author cannot be null", author);

        updateViews(author);
    }

    private void updateViews(Author author) {
        // A null description clears the label instead of being passed to Html.fromHtml.
        if (author.getDescription() == null) {
            mAuthorDescLabel.setText(null);
        } else {
            // The fromHtml overload that takes flags exists from API 24 (N); older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mAuthorDescLabel.setText(Html.fromHtml(author.getDescription(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                mAuthorDescLabel.setText(Html.fromHtml(author.getDescription()));
            }
        }
    }
}
