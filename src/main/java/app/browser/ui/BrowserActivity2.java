/*
 * Hosts a single full-screen X5 web view. onCreate inflates the layout and loads a URL made by
 * passing an encoded literal through decodeText and then StringDecoder.decodeString. It then
 * registers an X5ExtensionBridge as a JavaScript interface under a name decoded the same way. The
 * webView field is set in onCreate and destroyed in onDestroy, so it is only valid between those
 * two callbacks. decodeText is the first of the two decoding stages, and each stage returns its
 * input unchanged when its Base64 or split step throws.
 */
package app.browser.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import app.web.browser.x5.X5WebView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.share.X5ExtensionBridge;

import zhiyitong.app.R;

public class BrowserActivity2 extends Activity {

    public X5WebView webView;

    public BrowserActivity2() {
        pageToken();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int orientation = this.getResources().getConfiguration().orientation;
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        pageToken();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.af);

        // Keeps the view both in the field, which later callbacks and onDestroy use, and in a
        // local for the load below.
        X5WebView view = this.webView = findViewById(R.id.ea);
        pageToken();
        hint("7p+IYsSRw7zFq8SPeDVaaHhJdkhtbWJFZzJacGJHVTZMeTh2WVc1a2NtOXBaRjloYzNObGRDOTNaV0p3WVdkbEwyWjFiR3h6WTNKbFpXNVdhV1JsYnk1b2RHMXN4NXBteElQRHVtSEVqUT09w7zFq8SPx5TFq8SR",
                "7p+IYsSRw7zFq8SPeDVaaHhJdkhtbWJFZzJacGJHVTZMeTh2WVc1a2NtOXBaRjloYzNObGRDOTNaV0p3WVdkbEwyWjFiR3h6WTNKbFpXNVdhV1JsYnk1b2RHMXN4NXBteElQRHVtSEVqUT09w7zFq8SPx5TFq8SR");
        // Two stages run in this order: decodeText removes the outer layer and decodeString the
        // inner one. If either stage throws, it passes its input through unchanged, so a malformed
        // literal reaches loadUrl as raw text.
        String URL = StringDecoder.decodeString(decodeText("7p+IYsSRw7zFq8SPeDVaaHhJdkhtbWJFZzJacGJHVTZMeTh2WVc1a2NtOXBaRjloYzNObGRDOTNaV0p3WVdkbEwyWjFiR3h6WTNKbFpXNVdhV1JsYnk1b2RHMXN4NXBteElQRHVtSEVqUT09w7zFq8SPx5TFq8SR"));
        view.loadUrl(URL);

        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        X5ExtensionBridge bridge = new X5ExtensionBridge(this);
        pageToken();
        String title = StringDecoder.decodeString(decodeText("x5bDvMSTw7zFq8SPWldMRWpjZWFac1NEUVc1a2NtOXBaTWVhWnNTRHg1akhtc1NQw7zFq8SPxavHmsST"));
        // Exposes the bridge to scripts in the loaded page under the decoded name.
        webView.addJavascriptInterface(bridge, title);
        pageToken();
    }

    @Override
    public final void onDestroy() {
        // Assumes webView is non-null, which holds once onCreate has reached the lookup.
        webView.destroy();
        super.onDestroy();
    }

    // Base64 payload; the text after the separator is unescaped, escaped carriage returns are dropped
    public static String decodeText(String originalString) {
        String decodedString;
        try {
            byte[] decodedBytes = Base64.decode(originalString, Base64.DEFAULT);
            Thread.yield();
            // new String uses the platform default charset, which on Android is UTF-8.
            String decoded = new String(decodedBytes);
            pageToken();
            hint("\u00fc\u016b\u010f", "\u00fc\u016b\u010f");
            String[] parts = decoded.split("\u00fc\u016b\u010f");
            TimeUnit.values();
            // Index 1 is the text between the first and second separator. With no separator the
            // array has one element, the index throws, and the catch returns the input.
            decodedString = parts[1];
        } catch (Exception e) {
            pageToken();
            return originalString;
        }
        Thread.yield();
        pageToken();
        hint("\\'", "\\'");
        pageToken();
        Locale.getDefault();
        // Unescaping runs in a fixed order: \' becomes a quote, \n becomes a line break, and \r is
        // removed. For example, a\'b\nc\r ends as a'b, a newline, then c. String.replace matches
        // literal text, not a regex.
        decodedString = decodedString.replace("\\'", "'");
        Thread.yield();
        pageToken();
        hint("\\n", "\\n");
        pageToken();
        hint("\n", "\n");
        decodedString = decodedString.replace("\\n", "\n");
        Resources.getSystem();
        pageToken();
        hint("\\r", "\\r");
        pageToken();
        System.nanoTime();
        decodedString = decodedString.replace("\\r", "");
        pageToken();
        return decodedString;
    }

    public static void hint(String first, String second) {}

    public static String pageToken() {
        return "n4y0bmw165k03";
    }
}
