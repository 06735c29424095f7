/*
 * Loads one author by id and, once the data arrives, puts in a child fragment that suits it: the
 * brief layout when the description has no visible text, the advanced one otherwise. onCreate
 * starts the loader. onLoadFinished reads an error code and the author from the result Bundle; on
 * failure it shows a toast and pops the back stack. The choice also sets the toolbar elevation,
 * which is kept in mElevateToolbar and applied again in onResume. Until the author loads, the
 * title uses the name given to newInstance, or the activity title when there is none.
 */
package com.zenvivex.mirelia.ui.author;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.loaders.AuthorLoader;
import com.zenvivex.mirelia.infrastructure.models.Author;
import com.zenvivex.mirelia.infrastructure.utils.TypefaceSpan;
import com.zenvivex.mirelia.shared.TitledFragment;
import com.zenvivex.mirelia.ui.BaseSearchableFragment;

import junit.framework.Assert;

/**
 * Presenter for Author details according to authorId
 */
public class AuthorFragment extends BaseSearchableFragment implements
        LoaderManager.LoaderCallbacks<Bundle>,
        TitledFragment {

    private static final String ARG_AUTHOR_ID = "authorId";
    private static final String ARG_AUTHOR_NAME = "authorName";
    /**
     * Loader id in the activity's loader manager; it is initialised in onCreate and destroyed in
     * onDestroy.
     */
    private static final int LOADER_AUTHOR = 5;

    /**
     * Set once author data is shown, so that a view created again afterwards hides the spinner at
     * once.
     */
    private boolean mLoaded = false;
    private int mAuthorId;
    private String mAuthorName;
    /**
     * Remembered so that onResume can restore the elevation chosen in onLoadFinished; it stays
     * true until a non-empty description is found.
     */
    private boolean mElevateToolbar = true;

    public static AuthorFragment newInstance(int authorId, String authorName) {
        Bundle args = new Bundle();
        args.putInt(ARG_AUTHOR_ID, authorId);
        // A null name is left out, so getString later returns null and getTitle falls back to the
        // activity title.
        if (authorName != null) {
            args.putString(ARG_AUTHOR_NAME, authorName);
        }

        AuthorFragment fragment = new AuthorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_loading, container, false);

        if (mLoaded) {
            contentView.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Assert.assertNotNull("Arguments cannot be null", args);

        mAuthorId = args.getInt(ARG_AUTHOR_ID);
        mAuthorName = args.getString(ARG_AUTHOR_NAME);

        // The loader lives in the activity's loader manager rather than the fragment's; onDestroy
        // destroys it explicitly.
        getActivity().getSupportLoaderManager().initLoader(LOADER_AUTHOR, null, this);
    }

    @Override
    public void onDestroy() {
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_AUTHOR);
        super.onDestroy();
    }

    @Override
    public Loader<Bundle> onCreateLoader(int id, Bundle args) {
        // initLoader calls this only when no loader with this id exists yet, so mAuthorId must
        // already be read when it runs, which onCreate ensures by reading the arguments first.
        return new AuthorLoader(getContext(), mAuthorId);
    }

    @Override
    public void onLoadFinished(Loader<Bundle> loader, Bundle data) {

        // A missing key defaults to 0, which counts as success; any non-zero value takes the error
        // branch.
        int errorMessage = data.getInt("error_message", 0);

        if (errorMessage == 0) {
            Author author = (Author) data.getSerializable("data");

            // A result that reports success but carries no author is handled like an error.
            if (author == null) {
                Toast.makeText(getContext(), R.string.failed_load_author_data, Toast.LENGTH_SHORT).show();
                try {
                    // popBackStack throws IllegalStateException once the fragment manager has
                    // saved its state; the fragment then just stays without data.
                    getFragmentManager().popBackStack();
                } catch (IllegalStateException ignored) {
                    // just finish without data
                }
            } else {
                mLoaded = true;
                // Replaces the name passed at creation, so getTitle shows the loaded name.
                mAuthorName = author.getName();

                String description = author.getDescription();
                // The HTML is turned into trimmed plain text only to test whether anything visible
                // remains; for example, "<p> </p>" becomes empty and selects the brief layout.
                if (description != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        description = Html.fromHtml(description).toString().trim();
                    } else {
                        description = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY).toString().trim();
                    }
                }

                View view = getView();
                // When the view is already gone, no child fragment is added, though mLoaded and
                // mAuthorName are still updated.
                if (view != null) {
                    // The toolbar belongs to the activity layout, not to this fragment's view.
                    Toolbar toolbar = getActivity().findViewById(R.id.toolbar_actionbar);
                    view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    if (TextUtils.isEmpty(description)) {
                        mElevateToolbar = true;
                        ViewCompat.setElevation(toolbar, getResources().getDimensionPixelSize(R.dimen.headerbar_elevation));

                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.root_container, BriefAuthorFragment.newInstance(author))
                                .commit();
                    } else {
                        // With a visible description the toolbar is set to zero elevation before
                        // the advanced child fragment replaces the container.
                        mElevateToolbar = false;
                        ViewCompat.setElevation(toolbar, 0);
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.root_container, AdvancedAuthorFragment.newInstance(author))
                                .commit();
                    }
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.failed_load_author_data, Toast.LENGTH_SHORT).show();
            try {
                getFragmentManager().popBackStack();
            } catch (IllegalStateException ignored) {
                // just finish without data
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_actionbar);

        // Applied on every resume, because the toolbar is shared with the activity and other
        // screens may set its elevation while this one is paused.
        if (mElevateToolbar) {
            ViewCompat.setElevation(toolbar, getResources().getDimensionPixelSize(R.dimen.headerbar_elevation));
        } else {
            ViewCompat.setElevation(toolbar, 0);
        }
    }

    @Override
    public void onLoaderReset(Loader<Bundle> loader) {/* stub */}

    @Override
    public SpannableString getTitle() {
        SpannableString title;

        if (TextUtils.isEmpty(mAuthorName)) {
            title = new SpannableString(getActivity().getTitle());
        } else {
            title = new SpannableString(mAuthorName);
        }

        // The font span covers the whole title, from 0 to its length.
        title.setSpan(new TypefaceSpan(getContext(), "Circe-Regular.otf"),
                0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return title;
    }
}
