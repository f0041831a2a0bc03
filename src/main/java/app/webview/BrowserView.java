/*
 * Builds a configured WebView page around an AppWebView and its ProgressBar, and holds the state
 * that its page and chrome clients share. The constructor registers a JsBridge under a decoded
 * name and restores the text zoom from shared preferences. It also applies the WebSettings, styles
 * the progress bar, and installs the clients last. animateProgress drives the bar through a
 * ValueAnimator and replaces any animation still running. The chrome client reads progress,
 * customView, customViewCallback and loadingView from here.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.ui.BrowserActivity;
import app.browser.ui.BootApplication;
import app.browser.ui.StringDecoder;
import app.web.browser.view.AppWebView;

import app.share.PageWebClient;
import app.color.ColorSampler;
import app.config.AppConfig;

public final class BrowserView {
    /**
     * Taken from the WebView at construction; the zoom is applied through this reference.
     */
    public WebSettings webSettings;
    public final BrowserActivity activity;
    public final Context context;
    /**
     * Current bar value on a 0–100 scale, starting at 0.
     */
    public int progress = 0;
    public final AppWebView webView;
    public final ProgressBar progressBar;
    /**
     * Non-null only while a full-screen custom view is attached.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * At most one animator at a time; animateProgress cancels the previous one.
     */
    public ValueAnimator progressAnimator;
    public View loadingView;

    /**
     * The first activity is stored as activity, while hostActivity becomes context, the object
     * that dialogs and casts use.
     */
    public BrowserView(BrowserActivity activity, AppWebView webView, ProgressBar progressBar, BrowserActivity hostActivity) {
        // Both clients are created before the fields are assigned but installed only at the end of
        // the constructor.
        PageWebClient webClient = new PageWebClient(1, this);

        WebChromeClientImpl webChromeClientImpl = new WebChromeClientImpl (this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = hostActivity;
        this.webSettings = webView.getSettings();
        JsBridge jsBridge = new JsBridge (this);
        tag();
        noop("x5zFq8SJw7xixIl4NVREdk1TRHg1cG14SU5xWVhaaFgyOWlhc2VhWnNTRHc3bkhtTVNEw7xixIlmZMSL",
                "x5zFq8SJw7xixIl4NVREdk1TRHg1cG14SU5xWVhaaFgyOWlhc2VhWnNTRHc3bkhtTVNEw7xixIlmZMSL");
        // Exposes jsBridge to page script under the decoded name; its annotated methods become
        // callable from the page.
        webView.addJavascriptInterface (jsBridge,
                StringDecoder.decodeString (decodeLabel ("x5zFq8SJw7xixIl4NVREdk1TRHg1cG14SU5xWVhaaFgyOWlhc2VhWnNTRHc3bkhtTVNEw7xixIlmZMSL")));

        this.webSettings.setBlockNetworkImage(false);
        // Prefs cannot be opened without the application instance, so construction fails fast
        // here.
        Context appContext = BootApplication.instance;
        if(appContext == null) {
            throw new IllegalStateException();
        }
        int storedZoom = ColorSampler.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        tag();
        // Prefs "spn" are opened lazily in multi-process mode and cached in AppConfig for every
        // later caller.
        if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences ("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences loadedPrefs = AppConfig.prefs;
        tag();
        // Stored zoom "ts" defaults to the current ColorSampler value. Below 50 it is reset to 100
        // and written back. Example: a stored 30 becomes 100, and "ts" is rewritten to 100.
        if ((ColorSampler.textZoom = loadedPrefs.getInt ("ts", storedZoom)) < 50) {
            ColorSampler.textZoom = 100;
            Context savedContext = BootApplication.instance;
            if (savedContext == null) {
                throw new IllegalStateException();
            }
            int zoom = ColorSampler.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = savedContext.getSharedPreferences ("spn", Context.MODE_MULTI_PROCESS);
            }

            // commit writes synchronously, so the corrected value is stored before setup
            // continues.
            AppConfig.prefs.edit().putInt("ts", zoom).commit();
        }

        int textZoom = ColorSampler.textZoom;
        this.webSettings.setTextZoom(textZoom);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        tag();
        // An empty configured agent keeps the WebView default.
        if (!"".equals (userAgent))
            settings.setUserAgentString (AppConfig.userAgent);

        int cacheMode;
        // With caching off, every load bypasses the HTTP cache.
        if(AppConfig.cacheEnabled) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }

        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        tag();
        // getDir creates the directory if it is missing; the returned path is not kept.
        applicationContext.getDir (StringDecoder.decodeString (decodeLabel ("xavHmMSLw7xixIl4NVRGcThTRng1cG14SU5qWVdOb1pjZWFac1NEN3ArSXhhdkVoUT09w7xixInHlsO6xI0=")), 4).getPath();
        Context viewContext = webView.getContext();
        tag();
        noop("w7llxI3DvGLEiVpjZVV4SWZIbW1iRWcyUmhkR0ZpWVhObHg1cG14SVBIbk1lVXhJYz3DvGLEie6fiMeYxI8=",
                "w7llxI3DvGLEiVpjZVV4SWZIbW1iRWcyUmhkR0ZpWVhObHg1cG14SVBIbk1lVXhJYz3DvGLEie6fiMeYxI8=");
        // The database path is a directory under the app's private storage, created by getDir when
        // absent.
        settings.setDatabasePath(viewContext.getDir(StringDecoder.decodeString (decodeLabel ("w7llxI3DvGLEiVpjZVV4SWZIbW1iRWcyUmhkR0ZpWVhObHg1cG14SVBIbk1lVXhJYz3DvGLEie6fiMeYxI8=")), 4).getPath());
        // Blocks HTTP subresources on HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus (View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar is reset to 0 on a 0–100 scale before any page loads.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor (Color.rgb (86, 146, 165));
        // Negative side padding widens the drawn bar past its bounds.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // Installed last so that no client callback runs before the settings above are applied.
        webView.setWebViewClient (webClient);
        webView.setWebChromeClient (webChromeClientImpl);
        tag();
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it.
    public static String decodeLabel(String encoded) {
        // Like the chrome client's decoder but with a fixed separator literal. Example: decoded
        // text "A<sep>B<sep>C" yields "B", with escaped quotes unescaped, literal \n turned into
        // newlines and literal \r removed.
        String payload;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(encoded, 0);
            Locale.getDefault();
            String decoded = new String(bytes);
            tag();
            noop("\u00fcb\u0109", "\u00fcb\u0109");
            String[] parts = decoded.split ("\u00fcb\u0109");
            ViewConfiguration.getLongPressTimeout();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Collections.emptyList();
        tag();
        Runtime.getRuntime();
        tag();
        noop("'", "'");
        String unquoted = payload.replace ("\\'", "'");
        Executors.defaultThreadFactory();
        tag();
        Locale.getDefault();
        tag();
        Thread.yield();
        String withNewlines = unquoted.replace ("\\n", "\n");
        tag();
        noop("\\r", "\\r");
        tag();
        String result = withNewlines.replace ("\\r", "");
        Looper.getMainLooper();
        tag();
        return result;
    }

    public static String tag() {
        return "mb5t1t6i9sk0he4svk01s25ws";
    }

    // Does nothing.
    public static void noop(String first, String second) {}

    /**
     * Starts a fresh animation from one value to another over the given duration in milliseconds.
     */
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator animator = this.progressAnimator;
        // Listeners are removed before cancel, so the old animation pushes no further values into
        // the bar.
        if(animator != null && animator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        // AnimatorUpdater and AnimatorListener receive this view, so each frame and the end event
        // reach back into the shared state.
        this.progressAnimator = ValueAnimator.ofInt(from, to);
        this.progressAnimator.addUpdateListener(new AnimatorUpdater(0, this));
        this.progressAnimator.addListener(new AnimatorListener(0, this));

        // Decelerates, so the bar moves quickly first and slows near the target.
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        tag();
    }
}
