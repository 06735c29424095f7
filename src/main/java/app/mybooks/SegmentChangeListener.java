/*
 * Reacts to the audiobooks/ebooks toggle on the my-books screen. It sets the fragment's product
 * type and rebuilds the pager's adapter so the pages reflect the chosen type.
 */
package app.mybooks;

import androidx.viewpager2.widget.ViewPager2;

import app.billing.ContentType;

import com.zenvivex.mirelia.R;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.zenvivex.mirelia.databinding.MyBooksFragmentBinding;

public final class SegmentChangeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener
{
    public final MyBooksFragment fragment;
    public final MyBooksFragmentBinding binding;
    
    public SegmentChangeListener(final MyBooksFragment fragment, final MyBooksFragmentBinding binding) {
        this.fragment = fragment;
        this.binding = binding;
    }
    
    @Override
    public final void onButtonChecked(final MaterialButtonToggleGroup group, final int checkedId, final boolean checked) {
        final ViewPager2 viewPager = this.binding.pager;
        // The toggle group also reports the button being unchecked, and those events are ignored.
        // Checked ids other than the two segments do nothing.
        if (checked) {
            final MyBooksFragment fragment = this.fragment;
            // switches the pager between audiobooks and ebooks
            if (checkedId == R.id.segment_button_audiobooks) {
                fragment.setProductType(ContentType.AUDIOBOOKS);
                // The type is set before a fresh adapter replaces the old one, so the pages are
                // rebuilt after the type has changed.
                viewPager.setAdapter(new MyBooksPagerAdapter(fragment));
                return;
            }
            if (checkedId == R.id.segment_button_ebooks) {
                fragment.setProductType(ContentType.EBOOKS);
                viewPager.setAdapter(new MyBooksPagerAdapter(fragment));
            }
        }
    }
}
