/*
 * Configures an X5 WebView for the browser activity in one constructor pass. It creates the web
 * and chrome clients, registers JsBridge2 as a JavaScript interface, restores the text zoom from
 * shared preferences, and applies JavaScript, storage, cache, user-agent and rendering settings
 * before preparing the progress bar. Public fields expose the context, views and animator to
 * collaborators that receive this instance; JsBridge2, for example, reads context from it.
 * animateProgress drives the progress bar and replaces any animation that is still running.
 * decodeText unwraps Base64 strings used as names and keys, and returns its input when decoding
 * fails.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.ui.BootApplication;
import app.browser.ui.BrowserActivity;
import app.browser.ui.StringDecoder;
import app.web.browser.x5.X5WebView;
import app.config.AppConfig;
import app.color.ColorSampler;
import app.share.HostWebViewClient;

public final class WebViewSetup {
    public final BrowserActivity activity;
    public final X5WebView webView;
    public final ProgressBar progressBar;
    public final Context context;

    public ValueAnimator progressAnimator;
    public WebSettings webSettings;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View fullscreenContainer;

    public int progress = 0;
    public View loadingView;

    /**
     * Both clients receive this before any field is assigned below. The context parameter is typed
     * BrowserActivity, which JsBridge2.down relies on when it casts the context.
     */
    public WebViewSetup(BrowserActivity activity, X5WebView webView, ProgressBar progressBar, BrowserActivity context) {
        HostWebViewClient hostWebViewClient = new HostWebViewClient(1, this);
        BrowserChromeClient browserChromeClient = new BrowserChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.webSettings = webView.getSettings();

        // JS 回调桥接：供页面脚本调用
        JsBridge2 jsBridge = new JsBridge2(this);
        emptyString();
        // The bridge is registered under a decoded name, and page scripts reach its annotated
        // methods through that global name.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeString(decodeText("")));
        WebSettings webSettings = this.webSettings;
        webSettings.setBlockNetworkImage(false);
        Context appContext = BootApplication.instance;
        // BootApplication.instance must already be set when this runs; otherwise construction
        // fails with IllegalStateException.
        if (appContext == null) {
            throw new IllegalStateException();
        }

        // 读取保存的文字缩放比例，低于 50 时重置为 100 并写回
        int defaultZoom = ColorSampler.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        emptyString();
        noOp("", "");
        // AppConfig.prefs is created lazily and shared globally, so whichever caller reaches this
        // first creates it.
        if (prefs == null) {
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences savedPrefs = AppConfig.prefs;
        emptyString();
        noOp("", "");
        // The current ColorSampler.textZoom serves as the default when nothing is saved. For
        // example, a saved value of 30 is below 50, so it is reset to 100 and written back, while
        // a saved 120 is kept as it is.
        if ((ColorSampler.textZoom = savedPrefs.getInt("", defaultZoom)) < 50) {
            ColorSampler.textZoom = 100;
            Context appContext2 = BootApplication.instance;
            if (appContext2 == null) {
                throw new IllegalStateException();
            }
            int resetZoom = ColorSampler.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = appContext2.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so the reset value is stored before the settings below
            // are applied.
            AppConfig.prefs.edit().putInt("", resetZoom).commit();
        }
        int textZoom = ColorSampler.textZoom;
        this.webSettings.setTextZoom(textZoom);
        WebSettings settings = this.webView.getSettings();
        // 允许 JS 执行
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
        String userAgentString = AppConfig.userAgent;

        emptyString();
        noOp("", "");
        // An empty configured user agent keeps the WebView's built-in user agent string.
        if (!"".equals(userAgentString)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        // The single flag AppConfig.cacheEnabled controls both the HTTP cache mode here and the
        // app cache below.
        if (AppConfig.cacheEnabled) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE imposes no size cap on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = this.webView.getContext().getApplicationContext();
        emptyString();
        // The app cache and the database each get their own directory, which getDir creates under
        // the app's data directory if it is absent.
        settings.setAppCachePath(applicationContext.getDir(StringDecoder.decodeString(decodeText("")), 4).getPath());
        Context context2 = this.webView.getContext();
        emptyString();
        noOp("", "");
        settings.setDatabasePath(context2.getDir(StringDecoder.decodeString(decodeText("")), 4).getPath());
        // HTTPS pages are blocked from loading HTTP subresources.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // These extension calls run only when the WebView returns an extension object; otherwise
        // they are skipped without error.
        if (this.webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            bundle.putBoolean(StringDecoder.decodeString(decodeText("")), true);
            emptyString();
            bundle.putBoolean(StringDecoder.decodeString(decodeText("")), false);
            emptyString();
            bundle.putInt(StringDecoder.decodeString(decodeText("")), 1);
            IX5WebViewExtension x5WebViewExtension = this.webView.getX5WebViewExtension();
            emptyString();
            noOp("", "");
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decodeString(decodeText("")), bundle);
        }
        IX5WebViewExtension x5WebViewExtension2 = this.webView.getX5WebViewExtension();
        if (x5WebViewExtension2 != null) {
            x5WebViewExtension2.setScrollBarFadingEnabled(false);
        }
        // Focus is requested in several ways so that page inputs can take keyboard input right
        // after setup.
        this.webView.setEnabled(true);
        this.webView.requestFocus();
        this.webView.requestFocus(View.FOCUS_DOWN);
        this.webView.requestFocusFromTouch();
        this.progressBar.setProgress(0);
        // A maximum of 100 makes progress values percentages; the negative horizontal padding lets
        // the bar extend slightly past its bounds.
        this.progressBar.setMax(100);
        this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        this.progressBar.setPadding(-5, 0, -5, 0);
        this.progressBar.setSecondaryProgress(0);
        // The clients are attached last, after every setting is in place.
        this.webView.setWebViewClient(hostWebViewClient);
        this.webView.setWebChromeClient(browserChromeClient);
        emptyString();
    }

    /**
     * Works the same way as JsBridge2.decodeScript: Base64-decode, keep the second split segment,
     * then apply replacements. Any exception while decoding or indexing returns the input
     * unchanged.
     */
    public static String decodeText(String encoded) {
        String content;
        try {
            System.nanoTime();
            byte[] bytes = Base64.decode(encoded, 0);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            emptyString();
            Resources.getSystem();
            String[] split = decoded.split("");
            Thread.yield();
            content = split[1];
        } catch (Exception ignored) {
            emptyString();
            return encoded;
        }
        System.currentTimeMillis();
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        Executors.defaultThreadFactory();
        content = content.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        Parcel.obtain();
        emptyString();
        noOp("\n", "\n");
        content = content.replace("", "\n");
        Looper.getMainLooper();
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        noOp("", "");
        content = content.replace("", "");
        Collections.emptySet();
        emptyString();
        return content;
    }

    public static String emptyString(){
        return "";
    }
    public static void noOp(String s, String s1){

    }

    /**
     * Animates the bar from start to end over duration milliseconds with deceleration;
     * AnimatorUpdater and AnimatorListener receive this instance to act on each step and on the
     * animation's lifecycle. For example, animateProgress(20, 100, 300) moves quickly at first and
     * slows as it nears 100.
     */
    public final void animateProgress(int start, int end, int duration) {
        ValueAnimator valueAnimator = this.progressAnimator;
        // Removing the update listeners before cancel keeps the old animation from writing
        // progress; the old AnimatorListener is not removed, so it still gets the cancel and end
        // callbacks that cancel triggers.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // The field always points to the newest animator, which is what lets the next call find
        // and cancel it.
        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.addUpdateListener(new AnimatorUpdater(1, this));
        this.progressAnimator.addListener(new AnimatorListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyString();
    }
}
