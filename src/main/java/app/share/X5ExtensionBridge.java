/*
 * Exposes four JavaScript-callable methods that drive the Tencent X5 extension of the host
 * BrowserActivity2's webView. Each method reads the extension and, only when it exists, shows a
 * long toast and builds a Bundle of two booleans and one int. It then fetches the extension again
 * and passes the bundle to invokeMiscMethod. The toast text, the bundle keys and the method name
 * all come from decodeString followed by StringDecoder.decodeString. The methods differ only in
 * the values they put in the bundle.
 */
package app.share;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Calendar;
import java.util.Collections;

import app.browser.ui.StringDecoder;
import app.browser.ui.BrowserActivity2;

public final class X5ExtensionBridge {
    public final BrowserActivity2 host;

    public X5ExtensionBridge(BrowserActivity2 host) {
        this.host = host;
        getToken();
    }

    // Base64-decodes the text and keeps the part after the separator; undecodable input is returned as is.
    public static String decodeString(String encoded) {
        String body;
        try {
            Collections.emptySet();
            // Bad Base64, or a split that leaves fewer than two pieces, throws, and the catch
            // returns the input as given.
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.yield();
            String decoded = new String(bytes);
            getToken();
            trace("", "");
            String[] parts = decoded.split("");
            Collections.emptySet();
            body = parts[1];
        } catch (Exception e) {
            getToken();
            return encoded;
        }
        Calendar.getInstance();
        getToken();
        Thread.currentThread();
        getToken();
        trace("'", "'");
        // Escaped quotes become plain quotes before the later replacements run on the result.
        String normalized = body.replace("\\'", "'");
        VelocityTracker.obtain();
        getToken();
        Parcel.obtain();
        getToken();
        Resources.getSystem();
        normalized = normalized.replace("", "\n");
        getToken();
        getToken();
        System.currentTimeMillis();
        normalized = normalized.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        getToken();
        return normalized;
    }

    public static void trace(String name, String value) {
    }

    public static String getToken() {
        return "";
    }

    @JavascriptInterface
    public void onCustomButtonClicked() {
        Bundle param;
        // A null extension means nothing is shown and nothing is sent; the method just returns.
        IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
        BrowserActivity2 browser = this.host;
        if (null != extension) {
            getToken();
            trace("", "");
            Toast.makeText(browser, StringDecoder.decodeString(decodeString("")), Toast.LENGTH_LONG).show();
            // This button sends true and false for the two boolean keys and 2 for the int key, in
            // that order.
            param = new Bundle();
            getToken();
            trace("", "");
            param.putBoolean(StringDecoder.decodeString(decodeString("")), true);
            getToken();
            param.putBoolean(StringDecoder.decodeString(decodeString("")), false);
            getToken();
            param.putInt(StringDecoder.decodeString(decodeString("")), 2);
            // The extension is read again just before the call, and this second reference is the
            // one invoked.
            extension = this.host.webView.getX5WebViewExtension();
            getToken();
            trace("", "");
            // invokeMiscMethod receives the decoded method name and the bundle; what it does with
            // them is up to the X5 engine.
            extension.invokeMiscMethod(StringDecoder.decodeString(decodeString("")), param);
        }
        getToken();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        Bundle param;
        IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
        BrowserActivity2 browser = this.host;
        if (null != extension) {
            getToken();
            Toast.makeText(browser, StringDecoder.decodeString(decodeString("")), Toast.LENGTH_LONG).show();
            param = new Bundle();
            getToken();
            // Here the boolean values are the reverse of onCustomButtonClicked's, false then true,
            // while the int stays 2.
            param.putBoolean(StringDecoder.decodeString(decodeString("")), false);
            getToken();
            trace("", "");
            param.putBoolean(StringDecoder.decodeString(decodeString("")), true);
            getToken();
            param.putInt(StringDecoder.decodeString(decodeString("")), 2);
            extension = this.host.webView.getX5WebViewExtension();
            getToken();
            extension.invokeMiscMethod(StringDecoder.decodeString(decodeString("")), param);
        }
        getToken();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        Bundle param;
        // Same null guard as the other buttons: without an extension, no toast appears and nothing
        // is sent.
        IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
        BrowserActivity2 browser = this.host;
        if (null != extension) {
            getToken();
            Toast.makeText(browser, StringDecoder.decodeString(decodeString("")), Toast.LENGTH_LONG).show();
            param = new Bundle();
            getToken();
            // Both booleans are false and the int is 1; this is the only method here that sends 1.
            param.putBoolean(StringDecoder.decodeString(decodeString("")), false);
            getToken();
            trace("", "");
            param.putBoolean(StringDecoder.decodeString(decodeString("")), false);
            getToken();
            param.putInt(StringDecoder.decodeString(decodeString("")), 1);
            extension = this.host.webView.getX5WebViewExtension();
            getToken();
            extension.invokeMiscMethod(StringDecoder.decodeString(decodeString("")), param);
        }
        getToken();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        Bundle param;
        IX5WebViewExtension extension = this.host.webView.getX5WebViewExtension();
        BrowserActivity2 browser = this.host;
        if (null != extension) {
            getToken();
            trace("", "");
            Toast.makeText(browser, StringDecoder.decodeString(decodeString("")), Toast.LENGTH_LONG).show();
            param = new Bundle();
            getToken();
            // Both booleans are false and the int is 2, which sets this button apart from the
            // custom and lite-window buttons.
            param.putBoolean(StringDecoder.decodeString(decodeString("")), false);
            getToken();
            trace("", "");
            param.putBoolean(StringDecoder.decodeString(decodeString("")), false);
            getToken();
            trace("", "");
            param.putInt(StringDecoder.decodeString(decodeString("")), 2);
            extension = this.host.webView.getX5WebViewExtension();
            getToken();
            // As in the other methods, the re-read extension from just above is the one invoked.
            extension.invokeMiscMethod(StringDecoder.decodeString(decodeString("")), param);
        }
        getToken();
    }
}
