/*
 * Hosts one child fragment for a genre: SubgenreListFragment when the genre has subgenres,
 * otherwise SimpleGenreFragment, placed in a FrameLayout that carries the id android.R.id.content.
 * Only in the subgenre case does it inflate the plate/list switcher menu and forward each toggle
 * to the child through SubGenreActionBarCallback. mPlateView starts true, matching the plate
 * adapter the subgenre list begins with, and chooses the switcher's icon.
 */
package com.zenvivex.mirelia.ui.genre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.models.Genre;
import com.zenvivex.mirelia.infrastructure.utils.TypefaceSpan;
import com.zenvivex.mirelia.shared.TitledFragment;

import junit.framework.Assert;

/**
 * Fragment to host either subgenres list or simple ungrouped list of books inside a genre.
 * Handles plate/list view switching as they are hosted along
 */
public class GenreFragment extends Fragment implements TitledFragment {
    private static final String ARG_GENRE = "arg-genre";

    private Genre mGenre;

    private SubGenreActionBarCallback mSubGenreActionBarCallback;
    private boolean mHasSubGenres;
    /**
     * True while plates are shown; the icon then offered is the list one, pointing at the other
     * mode.
     */
    private boolean mPlateView = true;

    public static GenreFragment newInstance(Genre genre) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_GENRE, genre);
        GenreFragment fragment = new GenreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // Children are added with this id as their container, so the root must carry it for them
        // to attach and for a restored child to be found.
        root.setId(android.R.id.content);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGenre = (Genre) getArguments().getSerializable(ARG_GENRE);
        // Fails with an assertion error if the genre was not passed through newInstance.
        Assert.assertNotNull("ARG_GENRE should be set", mGenre);
        mHasSubGenres = mGenre.hasSubgenres();

        if (mHasSubGenres) {
            // After recreation the child manager has already restored the child, so it is looked
            // up by container id; creating a new one would add a second copy.
            SubgenreListFragment subgenresFragment = savedInstanceState != null
                    ? (SubgenreListFragment) getChildFragmentManager().findFragmentById(android.R.id.content)
                    : SubgenreListFragment.newInstance(mGenre.getId());
            // Kept so that menu toggles reach the subgenre list.
            mSubGenreActionBarCallback = subgenresFragment;
            if (savedInstanceState == null) {
                getChildFragmentManager().beginTransaction()
                        .add(android.R.id.content, subgenresFragment)
                        .commit();
            }
        } else if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(android.R.id.content, SimpleGenreFragment.newInstance(mGenre.getId()))
                    .commit();
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if (mHasSubGenres) {
            inflater.inflate(R.menu.genre_list_extended_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.list_plate_switcher);

        // The switcher is absent for genres without subgenres, because no menu was inflated for
        // them.
        if (item != null) {
            item.setIcon(mPlateView ? R.drawable.button_list : R.drawable.button_plates);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.list_plate_switcher) {

            // Example: from plates (true) a tap gives false, shows the plates icon and tells the
            // child to use its list adapter.
            mPlateView = !mPlateView;
            item.setIcon(mPlateView ?
                    R.drawable.button_list :
                    R.drawable.button_plates);

            // The switcher only comes from the menu inflated when the genre has subgenres, which
            // is also the case that sets this callback.
            mSubGenreActionBarCallback.onSwitch(mPlateView);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public SpannableString getTitle() {
        if (mGenre.getName() != null) {
            // Set customized title
            SpannableString title = new SpannableString(mGenre.getName());
            title.setSpan(new TypefaceSpan(getContext(), "Circe-Regular.otf"),
                    0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return title;
        }
        // A genre without a name yields no title.
        return null;
    }
}
