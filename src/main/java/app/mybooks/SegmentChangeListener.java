package app.mybooks;

import androidx.viewpager2.widget.ViewPager2;

import app.billing.ContentType;

import com.zenvivex.mirelia.R$id;
import com.google.android.material.button.f_2;
import com.google.android.material.internal.i0_2;

public final class SegmentChangeListener implements f_2
{
    public final MyBooksFragment fragment;
    public final i0_2 binding;
    
    public SegmentChangeListener(final MyBooksFragment fragment, final i0_2 binding) {
        this.fragment = fragment;
        this.binding = binding;
    }
    
    @Override
    public final void a(final int checkedId, final boolean checked) {
        final ViewPager2 viewPager = (ViewPager2)this.binding.b;
        // Only the checked event acts, so the uncheck of the previous button is ignored. Unknown
        // ids leave the pager as is.
        if (checked) {
            final MyBooksFragment fragment = this.fragment;
            // switches the pager between audiobooks and ebooks
            if (checkedId == R$id.segment_button_audiobooks) {
                fragment.contentType = ContentType.AUDIOBOOKS;
                // contentType is set before a new adapter is created from the fragment and
                // replaces the old one.
                viewPager.setAdapter(new MyBooksPagerAdapter(fragment));
                return;
            }
            if (checkedId == R$id.segment_button_ebooks) {
                fragment.contentType = ContentType.EBOOKS;
                viewPager.setAdapter(new MyBooksPagerAdapter(fragment));
            }
        }
    }
}
