/*
 * Holds the root layout and the title and subtitle text views of one list row, stored as given.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class RowHolder {
  public final LinearLayout root;
  public final TextView titleText;
  public final TextView subtitleText;


  public RowHolder(LinearLayout root, TextView titleText, TextView subtitleText) {

    this.root = root;
    this.titleText = titleText;        
    this.subtitleText= subtitleText;

  }

}
