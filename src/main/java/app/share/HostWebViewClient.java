/*
 * Drives an X5 (Tencent) WebView in one of two roles picked by mode: with mode 0 the host is a
 * BrowserActivity, and in the paths that cast it otherwise the host is a WebViewSetup. After a
 * page finishes, mode 0 samples a page color, schedules the splash message, refreshes navigation
 * buttons and injects scripts that are built from Base64 text through decodeText and
 * StringDecoder. The other mode shows the URL and title through the setup's activity and drives
 * its progress bar: shouldOverrideUrlLoading shows and animates the bar and onPageFinished hides
 * it again. URL routing keeps links in the WebView, hands them to another app or swallows them,
 * based on AppConfig or decoded prefixes.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.ui.BrowserActivity;
import app.browser.ui.StringDecoder;
import app.config.AppConfig;
import app.color.ColorSampler;
import app.webview.WebViewSetup;

public final class HostWebViewClient extends WebViewClient {
    /**
     * Selects each callback's branch; 0 and 1 are the values handled explicitly, and any other
     * value takes each switch's default branch.
     */
    public final int mode;
    /**
     * Cast to BrowserActivity or WebViewSetup depending on mode, so a host of the wrong type for
     * its mode fails with ClassCastException on the first callback that casts it.
     */
    public final Object host;

    public HostWebViewClient(int mode, Object host) {
        super();
        this.mode = mode;
        this.host = host;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void consume(String arg0, String arg1) {
    }

    // Base64-decodes the value, takes its second segment and unescapes it; returns the input on failure.
    public static String decodeText(String value) {
        try {
            Thread.currentThread();
            // Flags 0 is Base64.DEFAULT; invalid input throws IllegalArgumentException, which the
            // catch turns into returning the original argument.
            String encoded = new String(Base64.decode(value, 0));
            ViewConfiguration.getLongPressTimeout();
            emptyString();
            String[] parts = encoded.split("");
            Runtime.getRuntime();
            // A split yielding fewer than two elements throws ArrayIndexOutOfBoundsException,
            // which is also caught and returns the input unchanged.
            value = parts[1];
        } catch (Exception e) {
            emptyString();
            return value;
        }

        System.currentTimeMillis();
        emptyString();
        consume("\\'", "\\'");
        emptyString();
        Locale.getDefault();
        // Turns escaped single quotes back into plain quotes before the remaining replacements.
        value = value.replace("\\'", "'");
        emptyString();
        consume("", "");
        emptyString();
        Collections.emptyList();
        value = value.replace("", "\n");
        emptyString();
        emptyString();
        consume("", "");
        value = value.replace("", "");
        Calendar.getInstance();
        emptyString();
        return value;
    }

    @Override
    public final void onLoadResource(final WebView view, final String url) {
        // Both branches defer to the base class, so mode has no effect on resource loads.
        switch (this.mode) {
            case 0:
            default: {
                super.onLoadResource(view, url);
                emptyString();
                return;
            }
            case 1:
                super.onLoadResource(view, url);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url) {
        switch (this.mode) {
            case 0: {
                super.onPageFinished(webView, url);
                final String pixelCheckTag = AppConfig.pixelCheckTag;
                emptyString();
                String optionalScript = "";
                if ("".equals(pixelCheckTag)) {
                    // The page color is sampled from the pixel at x=100, y=3 of the drawing cache,
                    // and only when a cache exists; the gate is the comparison with
                    // AppConfig.pixelCheckTag.
                    final Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        ColorSampler.sampleColor((BrowserActivity) this.host, drawingCache.getPixel(100, 3));
                    }
                }
                final BrowserActivity browserActivity = (BrowserActivity) this.host;
                // Posts message 0 to the splash handler five seconds after each finished page, so
                // every page load schedules another message.
                browserActivity.splashHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string; the navigation buttons are
                // refreshed from API 16 (Jelly Bean) upward.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    browserActivity.updateNavButtons();
                }
                // Scripts run in a fixed order: the configured custom script, then the decoded
                // default script unless disabled, then one combined script; every result callback
                // is null, so return values are discarded.
                if (!"".equals(AppConfig.customScript)) {
                    browserActivity.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.disableDefaultScript) {
                    final WebView x5WebView = browserActivity.x5WebView;
                    emptyString();
                    consume("", "");
                    x5WebView.evaluateJavascript(StringDecoder.decodeString(decodeText("")), null);
                }
                final WebView x5WebView = browserActivity.x5WebView;
                emptyString();
                // The combined script is the base part, then the optional part (left as the
                // initial literal unless extraScriptEnabled), then a tail part, sent in a single
                // evaluateJavascript call.
                final StringBuilder script = new StringBuilder(StringDecoder.decodeString(decodeText("")));
                if (AppConfig.extraScriptEnabled) {
                    emptyString();
                    consume("", "");
                    optionalScript = StringDecoder.decodeString(decodeText(""));
                }
                script.append(optionalScript);
                emptyString();
                consume("", "");
                x5WebView.evaluateJavascript(script.append(StringDecoder.decodeString(decodeText(""))).toString(), null);
                emptyString();
                return;
            }
            default: {
                final WebViewSetup webViewSetup = (WebViewSetup) this.host;
                // Hiding the bar ends the progress display that shouldOverrideUrlLoading starts
                // for this mode.
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                if (webViewSetup.activity != null) {
                    webViewSetup.activity.showUrl(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                emptyString();
            }
        }
    }

    @Override
    public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
        switch (this.mode) {
            default: {
                super.onPageStarted(webView, url, favicon);
                emptyString();
                return;
            }
            // Mode 1 reports the starting URL to the activity and, unlike the default branch, does
            // not call the base implementation.
            case 1: {
                final BrowserActivity activity = ((WebViewSetup) this.host).activity;
                if (activity != null) {
                    activity.showUrl(url);
                }
                emptyString();
            }
        }
    }

    @Override
    public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        switch (this.mode) {
            default: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
            }
            case 1: {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
            }
        }
    }

    @Override
    public final void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        switch (this.mode) {
            default: {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                return;
            }
            case 1: {
                // In mode 1 any certificate error cancels the request, so the page fails to load
                // instead of being shown.
                sslErrorHandler.cancel();
                emptyString();
            }
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
        switch (this.mode) {
            default: {
                emptyString();
                return super.shouldInterceptRequest(webView, url);
            }
            case 1: {
                emptyString();
                // Returning null leaves the WebView to fetch the resource itself.
                return null;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            default: {
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            }
            case 1: {
                // Routes request-based calls through the String overload so both entry points
                // share one routing logic.
                return this.shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
        switch (this.mode) {
            case 0: {
                final BrowserActivity browserActivity = (BrowserActivity) host;
                // Schemes that BrowserActivity.isAllowedScheme rejects are passed to openIntentUrl
                // and the load is consumed with true.
                if (!BrowserActivity.isAllowedScheme(browserActivity, url.toLowerCase())) {
                    BrowserActivity.openIntentUrl(browserActivity, url);
                    return true;
                }
                final String blockedKeywords = AppConfig.blockedKeywords;
                emptyString();
                if (blockedKeywords.equals("")) {
                    return false;
                }
                emptyString();
                consume(",", ",");
                // URLs containing one of the listed keywords stay in the WebView, the rest open outside
                for (String keyword : AppConfig.blockedKeywords.split(",")) {
                    if (url.toLowerCase().contains(keyword.toLowerCase())) {
                        return false;
                    }
                }
                // No keyword matched, so the URL goes to openInBrowserApp and the WebView does not
                // load it.
                BrowserActivity.openInBrowserApp(browserActivity.activity, url);
                return true;
            }
            default: {
                final WebViewSetup webViewSetup = (WebViewSetup) host;
                // Every break out of this block reaches the progress reset below and returns
                // false, loading the URL in the WebView; this includes an exception while matching
                // prefixes.
                loadInWebView:
                {
                    Uri uri;
                    boolean startsWith;
                    try {
                        emptyString();
                        if (url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        if (url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                            break loadInWebView;
                        }
                        emptyString();
                        consume("ftp", "ftp");
                        // Any URL starting with "ftp" stays in the WebView.
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        // A URI without a scheme cannot be dispatched by the intent path, so it is
                        // loaded in the WebView.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        emptyString();
                        consume("", "");
                        startsWith = url.startsWith(StringDecoder.decodeString(decodeText("")));
                    } catch (Exception ex) {
                        break loadInWebView;
                    }
                    emptyString();
                    consume("", "");
                    // Decoded before the second try, so a failure here is not caught by either
                    // handler and propagates to the caller.
                    final String prefix = StringDecoder.decodeString(decodeText(""));
                    try {
                        // A URL matching none of the prefixes in this chain reaches return true
                        // and is consumed without being loaded or dispatched; matching any one of
                        // them skips to the intent dispatch.
                        if (!startsWith) {
                            emptyString();
                            consume("", "");
                            if (!url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                                emptyString();
                                consume("", "");
                                if (!url.startsWith("")) {
                                    emptyString();
                                    consume("", "");
                                    if (!url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                                        emptyString();
                                        if (!url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                                            emptyString();
                                            consume("", "");
                                            if (!url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                                                emptyString();
                                                if (!url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                                                    emptyString();
                                                    consume("", "");
                                                    if (!url.startsWith(StringDecoder.decodeString(decodeText("")))
                                                            && !url.startsWith(prefix)) {
                                                        emptyString();
                                                        if (!url.startsWith(StringDecoder.decodeString(decodeText("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        emptyString();
                        consume("", "");
                        // Matching schemes are handed to another app
                        final Intent intent = new Intent(StringDecoder.decodeString(decodeText("")), uri);
                        // If startActivity throws, for example ActivityNotFoundException when no
                        // app handles the intent, the catch below lets the URL load in the
                        // WebView.
                        webViewSetup.context.startActivity(intent);
                        return true;
                    } catch (Exception ex) {
                        // fall back to loading the URL in the WebView
                    }
                }
                // Resets the stored progress and the bar to 0 and then animates it with
                // animateProgress(0, 95, 400), stopping short of 100 until onPageFinished hides
                // the bar.
                webViewSetup.progress = 0;
                final ProgressBar progressBar = webViewSetup.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                return false;
            }
        }
    }
}
