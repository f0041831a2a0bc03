package app.browser.ui;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Consumer;

import app.config.AppConfig;
import app.share.PromptDialog;
import app.webview.BrowserChromeClient;

import zhiyitong.app.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest extends AppTestBase {
    private void onBothViews(Consumer<BrowserActivity> check) {
        for (boolean x5 : new boolean[]{true, false}) {
            check.accept(launchOn(x5));
            closeScreen();
        }
    }

    private static void pageFinished(BrowserActivity activity, String url) {
        if (activity.x5WebView != null) {
            activity.x5WebView.getWebViewClient().onPageFinished(activity.x5WebView, url);
        } else {
            shadowOf(activity.systemWebView).getWebViewClient().onPageFinished(activity.systemWebView, url);
        }
    }

    private static void receivedTitle(BrowserActivity activity, String title) {
        if (activity.x5WebView != null) {
            activity.x5WebView.getWebChromeClient().onReceivedTitle(activity.x5WebView, title);
        } else {
            shadowOf(activity.systemWebView).getWebChromeClient().onReceivedTitle(activity.systemWebView, title);
        }
    }

    @Test
    public void addressBarLoadsWhatIsTypedAndShowsThePage() {
        onBothViews(activity -> {
            EditText bar = activity.findViewById(R.id.dy);
            bar.setText("https://example.org/typed");
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals("https://example.org/typed", loadedUrl(activity));

            receivedTitle(activity, "Typed page");
            assertEquals("Typed page", bar.getText().toString());
            bar.requestFocus();
            assertEquals("https://example.org/typed", bar.getText().toString());
        });
    }

    @Test
    public void navigationButtonsActOnTheViewAndDimWhereThereIsNowhereToGo() {
        onBothViews(activity -> {
            WebView page = pageView(activity);
            ImageButton back = activity.findViewById(R.id.cv);
            ImageButton forward = activity.findViewById(R.id.cy);
            pageFinished(activity, activity.currentUrl);
            assertEquals(120, back.getImageAlpha());
            assertEquals(120, forward.getImageAlpha());

            shadowOf(page).setCanGoBack(true);
            pageFinished(activity, activity.currentUrl);
            assertEquals(255, back.getImageAlpha());
            back.performClick();
            assertEquals(1, shadowOf(page).getGoBackInvocations());

            activity.findViewById(R.id.cx).performClick();
            assertEquals(1, shadowOf(page).getReloadInvocations());
            activity.loadUrl("https://example.org/elsewhere");
            activity.findViewById(R.id.cz).performClick();
            assertEquals(activity.currentUrl, loadedUrl(activity));
        });
    }

    @Test
    public void backKeyGoesBackInTheHistory() {
        onBothViews(activity -> {
            shadowOf(pageView(activity)).setCanGoBack(true);
            activity.onBackPressed();
            assertEquals(1, shadowOf(pageView(activity)).getGoBackInvocations());
            assertFalse(activity.isFinishing());
        });
    }

    @Test
    public void backKeyAtTheStartAsksForASecondPressWithinTwoSeconds() {
        BrowserActivity activity = launch();
        BrowserActivity.startTime = System.currentTimeMillis() - 5000L;
        assertFalse(exits(activity::onBackPressed));
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // a second press more than two seconds later asks again
        BrowserActivity.startTime = System.currentTimeMillis() - 2500L;
        assertFalse(exits(activity::onBackPressed));
        assertFalse(activity.isFinishing());
        assertTrue(exits(activity::onBackPressed));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmExitShowsTheExitDialog() {
        AppConfig.confirmExit = true;
        BrowserActivity activity = launch();
        activity.onBackPressed();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.an), dialog.htmlMessage);
        dialog.findViewById(R.id.e0).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        PromptDialog again = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(exits(() -> again.findViewById(R.id.d1).performClick()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyDuringFullscreenVideoRestoresTheSettings() {
        AppConfig.screenOrientation = "landscape";
        BrowserActivity activity = launch();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.setFullScreen(true);
        BootApplication.loaded = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(BootApplication.loaded);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e2).getVisibility());
    }

    @Test
    public void menuLogoAndPopupItems() {
        BrowserActivity activity = launch();
        activity.findViewById(R.id.d0).performClick();
        assertTrue(activity.popupMenu.isShowing());
        activity.popupMenu.getContentView().findViewById(R.id.e5).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.popupMenu.isShowing());
        activity.popupMenu.getContentView().findViewById(R.id.e6).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        activity.findViewById(R.id.cs).performClick();
        assertEquals(activity.currentUrl, loadedUrl(activity));
    }

    @Test
    public void launchPageAndErrorPageControls() {
        BrowserActivity activity = launch();
        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.e4).performClick();
        assertEquals(View.GONE, activity.errorLayout.getVisibility());
        assertEquals(activity.currentUrl, loadedUrl(activity));
        closeScreen();

        activity = launch();
        activity.findViewById(R.id.df).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.d9).getVisibility());
        assertEquals(activity.currentUrl, loadedUrl(activity));
        BrowserActivity.startTime = System.currentTimeMillis() - 5000L;
        activity.findViewById(R.id.cw).performClick();
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.e3).performClick();
        assertTrue(activity.isFinishing());
        closeScreen();

        activity = launch();
        activity.findViewById(R.id.dg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popupShownOverFullscreenVideoHidesItself() throws InterruptedException {
        AppConfig.showPopupMenu = true;
        BrowserActivity activity = launch();
        BrowserChromeClient chrome = (BrowserChromeClient) activity.x5WebView.getWebChromeClient();
        chrome.onShowCustomView(new View(activity), () -> { });
        assertTrue(activity.popupMenu.isShowing());
        for (int i = 0; i < 50 && activity.popupMenu.isShowing(); i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(1));
        }
        assertFalse(activity.popupMenu.isShowing());
    }
}
