/*
 * Supplies three pager pages, each a MyBooksFragment for CLOUD, LOCAL and VIEWED in that order,
 * with titles from the my_books_tabs string array. instantiateItem and destroyItem keep mFragments
 * in step with the page fragments currently held, keyed by position.
 */
package com.zenvivex.mirelia.infrastructure.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.ui.mybooks.MyBooksFragment;

public class MyBooksPageAdapter extends FragmentStatePagerAdapter {
    private static final int COUNT = 3;

    /**
     * Page positions; the titles in my_books_tabs must follow the same order, because getPageTitle
     * indexes that array by position.
     */
    private static final int CLOUD = 0;
    private static final int LOCAL = 1;
    private static final int VIEWED = 2;

    /**
     * Holds only pages that are currently instantiated; a page's entry is removed before the
     * superclass destroys it.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();
    private final String[] mMyBooksPageTitles;

    public MyBooksPageAdapter(FragmentManager fm, Context context) {
        super(fm);
        mMyBooksPageTitles = context.getResources().getStringArray(R.array.my_books_tabs);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case CLOUD:
                return MyBooksFragment.newInstance(MyBooksFragment.MyBooksType.CLOUD);
            case LOCAL:
                return MyBooksFragment.newInstance(MyBooksFragment.MyBooksType.LOCAL);
            case VIEWED:
                return MyBooksFragment.newInstance(MyBooksFragment.MyBooksType.VIEWED);
        }
        // Reached only for positions outside 0 to 2, which getCount never produces.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment that already exists rather than a new one from
        // getItem, so recording it here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The array needs at least COUNT entries, or positions past its end throw.
        return mMyBooksPageTitles[position];
    }

    @Override
    public int getCount() {
        return COUNT;
    }
}
