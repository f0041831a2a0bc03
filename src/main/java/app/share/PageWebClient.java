/*
 * Drives a WebView's page lifecycle for a host chosen by mode: mode 0 pairs with a BrowserActivity
 * and other modes with a BrowserView. Each callback casts target to the type its branch expects,
 * so a mismatched pair fails with ClassCastException. With mode 0, a finished page schedules the
 * splash message, refreshes the navigation buttons and runs injected scripts. Link loads are
 * routed between the WebView, the external browser and intent handlers. With other modes, the
 * client drives the BrowserView's progress bar and URL display and hands links with certain
 * prefixes to other apps through an intent.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import app.browser.ui.BrowserActivity;
import app.browser.ui.StringDecoder;
import app.config.AppConfig;
import app.webview.BrowserView;

public final class PageWebClient extends WebViewClient{
    /**
     * The branches are not symmetric: some callbacks test for 0 and others for 1. A value other
     * than 0 or 1 therefore gets the superclass behaviour in onPageStarted but the BrowserView
     * path in onPageFinished.
     */
    public final int mode;
    /**
     * Held as Object and cast at each use to the type that matches mode.
     */
    public final Object target;

    public PageWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        placeholder();
    }

    public static String placeholder() {
        return "";
    }

    // Decodes a Base64 payload and keeps the text after the delimiter, unescaped.
    public static String decode(String encoded) {
        String part;
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            placeholder();
            TimeUnit.values();
            String[] parts = decoded.split("");
            Runtime.getRuntime();
            part = parts[1];
        } catch (Exception e) {
            placeholder();
            // Invalid Base64 or a missing second piece both land here, and the input is returned
            // as is.
            return encoded;
        }
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        String unquoted = part.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        placeholder();
        ignore("", "");
        placeholder();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        ViewConfiguration.getPressedStateDuration();
        placeholder();
        ignore("", "");
        placeholder();
        ignore("", "");
        String result = withNewlines.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        placeholder();
        return result;
    }

    public static void ignore(String expected, String fallback) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1:
                BrowserView bv1 = (BrowserView) target;
                if (bv1.activity != null) {
                    // Shows the URL as soon as loading starts. This branch skips the superclass
                    // call.
                    bv1.activity.showUrl(url);
                }
                placeholder();
                return;
            default:
                super.onPageStarted(view, url, favicon);
                placeholder();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                super.onPageFinished(view, url);
                BrowserActivity activity = (BrowserActivity) target;
                // Posts message 0 to the splash handler 5000 ms after every finished page, so it
                // is queued again on each navigation.
                activity.splashHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK is the API level as a string. Parsing it gives, for example,
                // 16 on Jelly Bean, so the navigation buttons update only from that level on.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.updateNavButtons();
                }

                String script = AppConfig.customScript;
                placeholder();
                // An empty custom script is skipped; any other text runs as given, before the
                // built-in scripts.
                if ("".equals(script)) ;
                else {
                    // Scripts run in the activity's systemWebView, not necessarily the view passed
                    // in, and the parameter is reassigned to it.
                    view = activity.systemWebView;
                    view.evaluateJavascript(AppConfig.customScript,null);
                }
                // The default script runs unless the configuration disables it.
                if(! AppConfig.disableDefaultScript)
                { view = activity.systemWebView;
                    placeholder();
                    ignore("", "");
                    view.evaluateJavascript(StringDecoder.decodeString(decode("")),null);
                }
                view = activity.systemWebView;
                placeholder();
                // The base script, the optional extra part (only when extraScriptEnabled) and a
                // trailing part are joined in that order. They are then run in a single
                // evaluateJavascript call.
                String js = StringDecoder.decodeString(decode(""));
                if (AppConfig.extraScriptEnabled) {
                    placeholder();
                    ignore("", "");
                    js+= StringDecoder.decodeString(decode(""));
                }
                placeholder();
                js+=StringDecoder.decodeString(decode(""));
                view.evaluateJavascript(js,null);
                placeholder();
                return;
            default:
                BrowserView bv2 = (BrowserView) target;
                // Swaps the progress bar for the WebView once loading ends. The activity's URL
                // display receives the page title rather than the URL.
                bv2.progressBar.setVisibility(View.GONE);
                bv2.webView.setVisibility(View.VISIBLE);
                if (bv2.activity != null) {
                    bv2.activity.showUrl(view.getTitle());
                }
                super.onPageFinished(view, url);
                placeholder();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        switch (mode) {
            case 1:
                super.onLoadResource(view, url);
                placeholder();
                return;
            default:
                super.onLoadResource(view, url);
                placeholder();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // In mode 1 every certificate error aborts the load.
                handler.cancel();
                placeholder();
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                placeholder();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 1:
                // Both branches pass errors to WebViewClient unchanged; the error layout is not
                // touched here.
                super.onReceivedError(view, errorCode, description, failingUrl);
                placeholder();
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                placeholder();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                placeholder();
                // Returning null lets the WebView fetch every resource itself.
                return null;
            default:
                WebResourceResponse resp = super.shouldInterceptRequest(view, url);
                placeholder();
                return resp;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Delegates to the String overload, where mode 1 takes the BrowserView branch.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0:
                BrowserActivity activity = (BrowserActivity) target;
                // The scheme check uses the lowercased URL; if it fails, the URL goes to
                // openIntentUrl below.
                if (BrowserActivity.isAllowedScheme(activity, url.toLowerCase())) {
                    // With no keywords configured, every allowed-scheme URL stays in the WebView.
                    if (AppConfig.blockedKeywords.equals("")) {
                        return false;
                    } else {
                        boolean isMatch = false;
                        String fv = AppConfig.blockedKeywords;
                        placeholder();
                        for (String pattern : fv.split(",")) {
                            if (url.toLowerCase().contains(pattern.toLowerCase())) {
                                isMatch = true;
                                break;
                            }
                        }
                        // A URL matching no entry opens in the external browser and true stops the
                        // WebView load. A matching URL returns false and loads in the app.
                        if (!isMatch) {
                            BrowserActivity.openInBrowserApp(activity.activity, url);
                            return true;
                        }
                        return false;
                    }
                }
                BrowserActivity.openIntentUrl(activity, url);
                return true;
            default:
                // Breaking out of this block skips the intent path and falls through to the
                // progress reset, so the URL loads in the WebView.
                loadInWebView:
                {
                    Uri uri;
                    boolean postCapture;
                    try {
                        placeholder();
                        // URLs starting with either decoded prefix, or with "ftp", load in the
                        // WebView.
                        if (url.startsWith(StringDecoder.decodeString(decode("")))) {
                            break loadInWebView;
                        }
                        placeholder();
                        if (url.startsWith(StringDecoder.decodeString(decode("")))) {
                            break loadInWebView;
                        }
                        placeholder();
                        ignore("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }
                        uri = Uri.parse(url);
                        // A relative URL such as page.html parses with a null scheme, which
                        // TextUtils.isEmpty treats as empty, so it loads in the WebView.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }
                        placeholder();
                        ignore("", "");
                        // A URL with this prefix skips the prefix chain below and goes straight to
                        // the intent.
                        postCapture = url.startsWith(StringDecoder.decodeString(decode("")));
                    } catch (Exception e) {
                        // Any exception while decoding or parsing also sends the URL to the
                        // WebView.
                        break loadInWebView;
                    }
                    placeholder();
                    ignore("", "");
                    String prefix = StringDecoder.decodeString(decode(""));
                    try {
                        if (!postCapture) {
                            placeholder();
                            ignore("", "");
                            // A URL reaches the intent if it starts with any prefix in this chain
                            // or with prefix.
                            if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                placeholder();
                                if (!url.startsWith("")) {
                                    placeholder();
                                    if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                        placeholder();
                                        if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                            placeholder();
                                            if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                placeholder();
                                                ignore("", "");
                                                if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                    placeholder();
                                                    if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                        if (url.startsWith(prefix)) ;
                                                        else {
                                                            placeholder();
                                                            if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                                // A URL matching none of the prefixes is consumed:
                                                                // true is returned, and neither the WebView nor an
                                                                // intent handles it.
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
                        }
                        placeholder();
                        ignore("", "");
                        // Builds an intent from a decoded action and the parsed Uri and starts it
                        // from the BrowserView's context.
                        Intent intent = new Intent(StringDecoder.decodeString(decode("")), uri);
                        ((BrowserView) target).context.startActivity(intent);
                        // Reached only if startActivity returns. If it throws, for example when no
                        // app handles the intent, the catch drops the exception and the URL loads
                        // in the WebView.
                        return true;
                    } catch (Exception ignored) {
                    }
                }
                BrowserView bv3 = (BrowserView) target;
                // Resets progress to zero and starts the animation before returning false, which
                // lets the WebView load the URL. onPageFinished hides the bar again.
                bv3.progress = 0;
                bv3.progressBar.setProgress(0);
                bv3.progressBar.setVisibility(View.VISIBLE);
                bv3.animateProgress(0, 95, 400);
                return false;
        }
    }
}
