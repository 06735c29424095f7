/*
 * Shows the help screen layout with the toolbar as its action bar, sets an up arrow, and renders
 * the title in the Circe-Regular font. Pressing up closes the activity; all other menu items go to
 * the default handling.
 */
package com.zenvivex.mirelia.ui.subscription;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.infrastructure.utils.TypefaceSpan;

public class HelpActivity extends AppCompatActivity {

    public HelpActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            // Any Throwable from setSupportActionBar is swallowed, so the screen still opens and
            // the code below works with whatever getSupportActionBar returns, possibly null.
            try {
                setSupportActionBar(toolbar);
            } catch (Throwable ignore) {
            }
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            SpannableString s = new SpannableString(getTitle());
            // The span covers the whole title, from index 0 to its length.
            s.setSpan(new TypefaceSpan(this, "Circe-Regular.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ab.setTitle(s);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
