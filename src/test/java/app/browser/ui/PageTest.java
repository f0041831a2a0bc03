/*
 * Robolectric tests for what the browser screen does with page events on both the X5 and the
 * system web view. They cover which links stay in the app, scripts run when a page finishes, JS
 * alert and confirm shown in PromptDialog, camera permission requests, the geolocation prompt,
 * fullscreen video and the status bar colour. Helpers fetch each view's chrome client and build X5
 * results that record their answer. AppConfig static fields are set before or between launches,
 * and the clients read them when a URL or page event arrives.
 */
package app.browser.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.share.PromptDialog;
import app.web.browser.view.AppWebView;
import app.web.browser.x5.X5WebView;
import app.webview.BrowserChromeClient;
import app.webview.WebChromeClientImpl;

import zhiyitong.app.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageTest extends AppTestBase {
    private static WebChromeClientImpl systemChrome(BrowserActivity activity) {
        // The system view's chrome client can only be reached through its Robolectric shadow.
        return (WebChromeClientImpl) shadowOf(activity.systemWebView).getWebChromeClient();
    }

    private static BrowserChromeClient x5Chrome(BrowserActivity activity) {
        return (BrowserChromeClient) activity.x5WebView.getWebChromeClient();
    }

    /** An X5 JsResult that records its answer. */
    private static com.tencent.smtt.export.external.interfaces.JsResult x5Result(List<Boolean> answers) {
        // Records true on confirm and false on cancel, so the test can read the order of answers.
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            @Override
            public void confirm() {
                answers.add(true);
            }

            @Override
            public void cancel() {
                answers.add(false);
            }
        };
    }

    private static PromptDialog shownPrompt() {
        // Fails with a ClassCastException if the newest dialog is not a PromptDialog, and with an
        // assertion if it is not showing.
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void keywordListKeepsMatchingLinksInTheAppOnBothViews() {
        BrowserActivity x5 = launchOn(true);
        com.tencent.smtt.sdk.WebViewClient x5Client = x5.x5WebView.getWebViewClient();
        // With the keyword list empty, an outside link is not overridden.
        assertFalse(x5Client.shouldOverrideUrlLoading(x5.x5WebView, "https://other.net/page"));
        AppConfig.blockedKeywords = "example.org,shop";
        // Once keywords are set, a matching link stays in the app; EXAMPLE.org still matches
        // example.org, so the match ignores case.
        assertFalse(x5Client.shouldOverrideUrlLoading(x5.x5WebView, "https://EXAMPLE.org/page"));
        // A link that matches no keyword is now overridden and leaves the page.
        assertTrue(x5Client.shouldOverrideUrlLoading(x5.x5WebView, "https://other.net/page"));
        closeScreen();

        // Reset before the second launch, so the system view starts with an empty list.
        AppConfig.blockedKeywords = "";
        BrowserActivity system = launchOn(false);
        android.webkit.WebViewClient client = shadowOf(system.systemWebView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(system.systemWebView, "https://other.net/page"));
        AppConfig.blockedKeywords = "example.org,shop";
        // shop.net matches the keyword shop, so a keyword can match part of the host.
        assertFalse(client.shouldOverrideUrlLoading(system.systemWebView, "https://shop.net/page"));
        assertTrue(client.shouldOverrideUrlLoading(system.systemWebView, "https://other.net/page"));
    }

    @Test
    public void scriptsRunAfterThePageFinishes() {
        List<String> scripts = new ArrayList<>();
        AppConfig.customScript = "window.custom = 1;";
        BrowserActivity x5 = launchOn(true);
        com.tencent.smtt.sdk.WebViewClient x5Client = x5.x5WebView.getWebViewClient();
        // The field is replaced after the client was fetched, so onPageFinished runs against a
        // view that only records scripts.
        x5.x5WebView = new X5WebView(x5) {
            @Override
            public void evaluateJavascript(String script, com.tencent.smtt.sdk.ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        x5Client.onPageFinished(x5.x5WebView, "https://example.org/");
        assertEquals("window.custom = 1;", scripts.get(0));
        // The custom script runs first, and two more scripts follow it.
        assertEquals(3, scripts.size());
        closeScreen();

        scripts.clear();
        AppConfig.customScript = "";
        // With no custom script and the default script off, one script is still run.
        AppConfig.disableDefaultScript = true;
        BrowserActivity system = launchOn(false);
        android.webkit.WebViewClient client = shadowOf(system.systemWebView).getWebViewClient();
        system.systemWebView = new AppWebView(system) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        client.onPageFinished(system.systemWebView, "https://example.org/");
        assertEquals(1, scripts.size());
    }

    @Test
    public void alertAndConfirmShowThePromptDialogOnTheX5View() {
        BrowserActivity activity = launchOn(true);
        List<Boolean> answers = new ArrayList<>();
        // Returning true means the app handles the alert itself; the markup in the message is
        // dropped before display.
        assertTrue(x5Chrome(activity).onJsAlert(activity.x5WebView, "https://example.org/", "Hello <b>there</b>", x5Result(answers)));
        PromptDialog alert = shownPrompt();
        assertEquals(activity.getString(R.string.au), ((TextView) alert.findViewById(R.id.e8)).getText().toString());
        assertEquals("Hello there", ((TextView) alert.findViewById(R.id.d2)).getText().toString());
        assertEquals(activity.getString(R.string.ak), ((TextView) alert.findViewById(R.id.d1)).getText().toString());
        // Clicking d1 on the alert closes it and records the first answer.
        alert.findViewById(R.id.d1).performClick();
        assertFalse(alert.isShowing());

        x5Chrome(activity).onJsConfirm(activity.x5WebView, "https://example.org/", "Sure?", x5Result(answers));
        PromptDialog confirm = shownPrompt();
        assertEquals(activity.getString(R.string.av), ((TextView) confirm.findViewById(R.id.e8)).getText().toString());
        confirm.findViewById(R.id.e0).performClick();
        // true comes from the alert's d1 click and false from e0 on the confirm.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void alertAndConfirmShowThePromptDialogOnTheSystemView() {
        BrowserActivity activity = launchOn(false);
        List<Boolean> answers = new ArrayList<>();
        systemChrome(activity).onJsConfirm(activity.systemWebView, "https://example.org/", "Sure?",
                new JsResult(result -> answers.add(result.getResult())));
        PromptDialog confirm = shownPrompt();
        assertEquals("Sure?", ((TextView) confirm.findViewById(R.id.d2)).getText().toString());
        confirm.findViewById(R.id.d1).performClick();
        assertEquals(List.of(true), answers);

        JsResult alertResult = new JsResult(result -> answers.add(result.getResult()));
        systemChrome(activity).onJsAlert(activity.systemWebView, "https://example.org/", "Note", alertResult);
        // e0 on an alert must cancel the result rather than confirm it.
        shownPrompt().findViewById(R.id.e0).performClick();
        assertTrue(shadowOf(alertResult).wasCancelled());
    }

    @Test
    public void pagePermissionRequestsAreGrantedOnBothViews() {
        String[] video = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        BrowserActivity x5 = launchOn(true);
        x5Chrome(x5).onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://example.org");
            }

            public String[] getResources() {
                return video;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
            }
        });
        closeScreen();

        BrowserActivity system = launchOn(false);
        systemChrome(system).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://example.org");
            }

            public String[] getResources() {
                return video;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
            }
        });
        // Idles before checking, so a grant made after a posted step is also counted; each view
        // must grant exactly the resources requested.
        idle(Duration.ofMillis(1));
        assertEquals(2, granted.size());
        assertArrayEquals(video, granted.get(0));
        assertArrayEquals(video, granted.get(1));
    }

    @Test
    public void geolocationPromptNamesTheHostAndAllowAnswersThePage() {
        BrowserActivity activity = launchOn(true);
        // Loading a page first gives the prompt a host to name in its message.
        activity.loadUrl("https://maps.example.org/here");
        List<String> answers = new ArrayList<>();
        x5Chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example.org",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        PromptDialog dialog = shownPrompt();
        assertTrue(dialog.htmlMessage.contains("maps.example.org"));
        // Cleared before the click, so only what the click itself causes is checked.
        answers.clear();
        dialog.findViewById(R.id.e0).performClick();
        // e0 does not call the callback at all.
        assertTrue(answers.isEmpty());

        x5Chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example.org",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        answers.clear();
        // d1 answers with the origin and allow set to true.
        shownPrompt().findViewById(R.id.d1).performClick();
        assertEquals(List.of("https://maps.example.org true"), answers);
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndLeavingItRestoresThePage() {
        BrowserActivity activity = launchOn(true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        // A one-element array lets the lambda count how often the hide callback runs.
        int[] hidden = {0};
        x5Chrome(activity).onShowCustomView(video, () -> hidden[0]++);
        assertSame(decor, video.getParent());
        assertEquals(View.GONE, activity.x5WebView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.popupMenu.isShowing());
        // The landscape switch is checked only after 1.6 s of idle time, so it runs after a delay.
        idle(Duration.ofMillis(1600));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        x5Chrome(activity).onHideCustomView();
        assertNull(video.getParent());
        // Leaving fullscreen calls the page's hide callback exactly once.
        assertEquals(1, hidden[0]);
        assertEquals(View.VISIBLE, activity.x5WebView.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        closeScreen();

        BrowserActivity system = launchOn(false);
        View systemVideo = new View(system);
        systemChrome(system).onShowCustomView(systemVideo, () -> hidden[0]++);
        assertSame(system.getWindow().getDecorView(), systemVideo.getParent());
        assertEquals(View.GONE, system.systemWebView.getVisibility());
        systemChrome(system).onHideCustomView();
        assertNull(systemVideo.getParent());
        // The counter carries on from the X5 pass, so 2 means the system view also called back
        // once.
        assertEquals(2, hidden[0]);
        assertEquals(View.VISIBLE, system.systemWebView.getVisibility());
    }

    @Test
    public void fullscreenVideoIsRefusedWhenDisabled() {
        AppConfig.fullscreenDisabled = true;
        BrowserActivity activity = launchOn(false);
        View video = new View(activity);
        int[] hidden = {0};
        systemChrome(activity).onShowCustomView(video, () -> hidden[0]++);
        // With fullscreen disabled, the callback is invoked at once and the view is never
        // attached.
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statusBarTakesThePageTopColourOnTheX5View() {
        BrowserActivity activity = launchOn(true);
        activity.x5WebView.setBackground(new ColorDrawable(Color.rgb(200, 30, 40)));
        activity.x5WebView.getWebViewClient().onPageFinished(activity.x5WebView, "https://example.org/");
        // After the page finishes, the status bar takes the colour drawn at the top of the page.
        assertEquals(Color.rgb(200, 30, 40), activity.getWindow().getStatusBarColor());

        AppConfig.pixelCheckTag = "checked";
        activity.x5WebView.setBackground(new ColorDrawable(Color.BLUE));
        // Clearing the drawing cache forces the next check to draw the page again instead of
        // reusing the red capture.
        activity.x5WebView.destroyDrawingCache();
        activity.x5WebView.getWebViewClient().onPageFinished(activity.x5WebView, "https://example.org/");
        // With pixelCheckTag set, a blue page must no longer turn the status bar blue.
        assertNotEquals(Color.BLUE, activity.getWindow().getStatusBarColor());
    }
}
