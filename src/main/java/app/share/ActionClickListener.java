/*
 * Handles a click by hiding the host activity's error layout and reloading its home URL. It does
 * this when the app configuration allows retries, or when the listener was built with its flag
 * set. The mode is stored, but both switch branches behave the same. The static decode helper
 * unpacks Base64 text and does not depend on the click path.
 */
package app.share;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.ui.BrowserActivity;
import app.config.AppConfig;

public final class ActionClickListener implements View.OnClickListener{
    public final int mode;
    public final BrowserActivity target;
    /**
     * When true, the reload runs even if AppConfig.retryDisabled is set.
     */
    public final boolean flag;

    public static String marker() {
        return "q8q210jwglb4lznt658y2mquf79eqhep";
    }

    public static void ignore(String expected, String fallback) {
    }

    // Decodes a Base64 payload and keeps the text after the delimiter, unescaped.
    public static String decode(String encoded) {
        String part;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            marker();
            ignore("\u01dc\u00fc\u0109", "\u01dc\u00fc\u0109");
            // split takes a regular expression, and the delimiter characters have no regex
            // meaning, so they match literally. Only the piece between the first and second
            // delimiter is kept.
            String[] parts = decoded.split("\u01dc\u00fc\u0109");
            TimeUnit.values();
            // Decoded text with no delimiter gives a one-element array, so this throws. The catch
            // then returns the encoded input unchanged, as it does for invalid Base64.
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        Collections.emptySet();
        marker();
        ignore("'", "'");
        String unquoted = part.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        ViewConfiguration.getLongPressTimeout();
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        marker();
        ignore("\\r", "\\r");
        marker();
        ignore("", "");
        // The replacements run in order: escaped quotes, then the two-character sequence
        // backslash-n, then backslash-r. For example, it\'s\nok\r becomes it's, a newline, then
        // ok.
        String result = withNewlines.replace("\\r", "");
        Thread.yield();
        marker();
        return result;
    }

    public ActionClickListener(BrowserActivity host, boolean flag, int mode) {
        this.mode = mode;
        this.target = host;
        this.flag = flag;
        marker();
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                // flag overrides the configuration, so with retries disabled only a listener built
                // with flag true reloads.
                if (!AppConfig.retryDisabled || flag) {
                    target.errorLayout.setVisibility(View.GONE);
                    target.loadHomeUrl();
                }
                marker();
                return;
            default:
                if (!AppConfig.retryDisabled || flag) {
                    target.errorLayout.setVisibility(View.GONE);
                    target.loadHomeUrl();
                }
                marker();
        }
    }
}
