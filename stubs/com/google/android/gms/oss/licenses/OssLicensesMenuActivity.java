// Stand-in for Google Play services' open-source licenses screen (play-services-oss-licenses, not
// served; the real one lists the notices its Gradle plugin collects at build time, which this build
// has not got). It shows a plain page with its title and the notice that the list is not bundled.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OssLicensesMenuActivity extends Activity {
    private static String activityTitle = "Open source licenses";

    public static void setActivityTitle(String title) {
        activityTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activityTitle);
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(activityTitle + "\n\nThis build bundles no license list.");
        setContentView(text);
    }
}
