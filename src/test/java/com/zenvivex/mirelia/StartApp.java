package com.zenvivex.mirelia;

import com.zenvivex.mirelia.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): the app under Robolectric with the replacement server, the
 * Application then MainActivity, printing the texts the first screen shows.
 * mvn -q test -Dtest=StartApp [-Droute=book/101]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppRunner {
    @Test
    public void start() {
        ActivityController<MainActivity> controller = startMain(System.getProperty("route"));
        idleFor(Long.getLong("wait", 3000));
        System.out.println("---- screen ----");
        for (String text : visibleTexts(controller.get().getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("----------------");
    }
}
