/*
 * Supplies the two pages of a my-books pager, each a ProductListFragment filtered by content type.
 */
package app.login;

import androidx.fragment.app.Fragment;

import app.billing.ContentType;

import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class MyBooksPagerAdapter extends FragmentStateAdapter {
   @Override
   public final Fragment createFragment(int position) {
      Fragment fragment;
      // Position 0 gives audiobooks and position 1 gives ebooks; any other position throws, for
      // example 2 if the item count were raised without adding a branch here.
      if (position != 0) {
         if (position == 1) {
            fragment = new ProductListFragment(ContentType.EBOOKS);
            return fragment;
         } else {
            throw new RuntimeException("Unsupported my books section");
         }
      } else {
         fragment = new ProductListFragment(ContentType.AUDIOBOOKS);
         return fragment;
      }
   }

   @Override
   public final int getItemCount() {
      // Must match the positions handled in createFragment.
      return 2;
   }

   public MyBooksPagerAdapter(Fragment fragment) {
      super(fragment);
   }
}
