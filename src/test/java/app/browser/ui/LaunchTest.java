/*
 * Checks that launching the app brings up BrowserActivity with its db and dy views and, after idle
 * time, loads the home page with a query string that includes the app's package name.
 */
package app.browser.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.config.AppConfig;

import zhiyitong.app.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {
    @Test
    public void launcherStartsTheBrowserScreenAndLoadsHome() {
        BrowserActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.db));
        assertNotNull(activity.findViewById(R.id.dy));
        // The URL is read only after four seconds of simulated idle time, so any load scheduled
        // during launch has run.
        idle(Duration.ofSeconds(4));
        String url = loadedUrl(activity);
        assertTrue(url, url.startsWith(AppConfig.homeUrl + "?"));
        assertTrue(url, url.contains(activity.getPackageName()));
    }
}
