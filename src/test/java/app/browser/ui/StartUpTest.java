package app.browser.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.bus.ResultCallback;
import app.config.AppConfig;
import app.share.DownloadStartListener;
import app.share.PageWebClient;
import app.text.MessageEvent;
import app.web.browser.view.AppWebView;
import app.web.browser.x5.X5WebView;
import app.webview.BrowserChromeClient;
import app.webview.WebChromeClientImpl;

import zhiyitong.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest extends AppTestBase {
    @Test
    public void launchPageCountsDownThenGoesHome() {
        BrowserActivity activity = launch();
        View launchPage = activity.findViewById(R.id.d9);
        TextView skip = activity.findViewById(R.id.d3);
        assertEquals(View.VISIBLE, launchPage.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("3", skip.getText().toString());
        idle(Duration.ofMillis(1100));
        assertEquals("2", skip.getText().toString());
        assertNull(loadedUrl(activity));
        idle(Duration.ofSeconds(2));
        assertEquals(View.GONE, launchPage.getVisibility());
        assertTrue(loadedUrl(activity).startsWith("https://example.com/?"));
        assertEquals(activity.currentUrl, loadedUrl(activity));
    }

    @Test
    public void tappingSkipOrTheLaunchImageGoesHomeAtOnce() {
        for (int view : new int[]{R.id.d3, R.id.dd}) {
            BrowserActivity activity = launch();
            activity.findViewById(view).performClick();
            assertEquals(View.GONE, activity.findViewById(R.id.d9).getVisibility());
            assertEquals(activity.currentUrl, loadedUrl(activity));
            closeScreen();
        }
    }

    @Test
    public void withoutLaunchPageHomeLoadsStraightAway() {
        AppConfig.showLaunchPage = false;
        AppConfig.homeUrl = "https://example.com/app?x=1";
        BrowserActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.d9).getVisibility());
        assertTrue(loadedUrl(activity), loadedUrl(activity).startsWith("https://example.com/app?x=1&"));
    }

    @Test
    public void intentUrlOpensInsteadOfHomeAndNewIntentsLoadTheirUrl() {
        AppConfig.showLaunchPage = false;
        BrowserActivity activity = launch("https://example.org/start");
        assertEquals("https://example.org/start", loadedUrl(activity));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/next")));
        assertEquals("https://example.org/next", loadedUrl(activity));
    }

    @Test
    public void bothBrowsingViewsAreBuiltIntoThePlaceholder() {
        BrowserActivity x5 = launch();
        assertTrue(x5.currentView instanceof X5WebView);
        assertSame(x5.x5WebView, x5.currentView);
        assertSame(x5.findViewById(R.id.db), x5.currentView.getParent());
        assertTrue(x5.x5WebView.getWebChromeClient() instanceof BrowserChromeClient);
        // the X5 SDK wraps the download listener for the system view underneath
        assertNotNull(shadowOf(pageView(x5)).getDownloadListener());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, pageView(x5).getSettings().getMixedContentMode());
        closeScreen();

        AppConfig.useX5 = false;
        BrowserActivity system = launch();
        AppWebView view = system.systemWebView;
        assertTrue(system.currentView instanceof AppWebView);
        assertSame(system.findViewById(R.id.db), view.getParent());
        assertTrue(shadowOf(view).getWebViewClient() instanceof PageWebClient);
        assertTrue(shadowOf(view).getWebChromeClient() instanceof WebChromeClientImpl);
        assertTrue(shadowOf(view).getDownloadListener() instanceof DownloadStartListener);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        idle(Duration.ofSeconds(4));
        assertEquals(system.currentUrl, loadedUrl(system));
    }

    @Test
    public void settingsTakeEffect() {
        AppConfig.statusBarColor = "#FF336699";
        AppConfig.screenOrientation = "landscape";
        AppConfig.fullScreen = true;
        AppConfig.allowScreenshots = false;
        AppConfig.showTopBar = false;
        AppConfig.showBottomBar = false;
        AppConfig.userAgent = "ZhiyitongTest/1";
        AppConfig.cacheEnabled = false;
        AppConfig.useX5 = false;
        BrowserActivity activity = launch();
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(Color.parseColor("#FF336699"), activity.getWindow().getStatusBarColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cu).getVisibility());
        WebSettings settings = activity.systemWebView.getSettings();
        assertEquals("ZhiyitongTest/1", settings.getUserAgentString());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
    }

    @Test
    public void defaultsLeaveScreenshotsAndBarsAndUseTheCache() {
        AppConfig.useX5 = false;
        BrowserActivity activity = launch();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(WebSettings.LOAD_DEFAULT, activity.systemWebView.getSettings().getCacheMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void textZoomIsKeptAndResetBelowFifty() {
        AppConfig.useX5 = false;
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("spn", 0);
        prefs.edit().putInt("ts", 30).commit();
        BrowserActivity activity = launch();
        assertEquals(100, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(100, AppConfig.prefs.getInt("ts", 0));
        closeScreen();

        AppConfig.prefs.edit().putInt("ts", 130).commit();
        assertEquals(130, launch().systemWebView.getSettings().getTextZoom());
    }

    @Test
    public void progressBarAnimatesToNinetyFiveThenOnToAHundredAndHides() {
        BrowserChromeClient x5Chrome = (BrowserChromeClient) launch().x5WebView.getWebChromeClient();
        x5Chrome.host.animateProgress(0, 95, 400);
        idle(Duration.ofMillis(500));
        assertEquals(95, x5Chrome.host.progressBar.getProgress());
        x5Chrome.onProgressChanged(x5Chrome.host.webView, 50);
        idle(Duration.ofMillis(200));
        assertEquals(100, x5Chrome.host.progressBar.getProgress());
        assertEquals(View.GONE, x5Chrome.host.progressBar.getVisibility());
        closeScreen();

        AppConfig.useX5 = false;
        BrowserActivity activity = launch();
        WebChromeClientImpl chrome = (WebChromeClientImpl) shadowOf(activity.systemWebView).getWebChromeClient();
        chrome.host.animateProgress(0, 95, 400);
        idle(Duration.ofMillis(500));
        assertEquals(95, chrome.host.progress);
        chrome.onProgressChanged(activity.systemWebView, 50);
        idle(Duration.ofMillis(200));
        assertEquals(100, chrome.host.progressBar.getProgress());
        assertEquals(View.GONE, chrome.host.progressBar.getVisibility());
    }

    @Test
    public void busLoadsTheUrlOfEvent33221() {
        BrowserActivity activity = launch();
        assertTrue(ResultCallback.getInstance().subscribers.containsKey(activity));
        MessageEvent event = new MessageEvent(33221);
        event.data = "https://example.org/from-bus";
        ResultCallback.getInstance().post(event);
        assertEquals("https://example.org/from-bus", loadedUrl(activity));
        closeScreen();
        assertFalse(ResultCallback.getInstance().subscribers.containsKey(activity));
    }

    @Test
    public void busDeliversMainThreadEventsPostedElsewhereOnTheMainThread() throws InterruptedException {
        BrowserActivity activity = launch();
        MessageEvent event = new MessageEvent(33221);
        event.data = "https://example.org/from-thread";
        Thread poster = new Thread(() -> ResultCallback.getInstance().post(event));
        poster.start();
        poster.join();
        assertNull(loadedUrl(activity));
        idle(Duration.ofMillis(1));
        assertEquals("https://example.org/from-thread", loadedUrl(activity));
    }
}
