/*
 * Forwards WebView download requests into the app's event dispatcher and also provides a decoder
 * for Base64 text payloads. When a download starts, only the URL is wrapped in a DispatchTask
 * together with this listener and the code 9, and posted to the EventDispatcher singleton. The
 * user agent, disposition, MIME type and length are dropped.
 */
package app.share;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.Locale;

import app.browser.ui.BrowserActivity;
import app.task.DispatchTask;
import app.text.EventDispatcher;

public final class DownloadStartListener implements DownloadListener {
    public final BrowserActivity host;

    public DownloadStartListener(BrowserActivity host) {
        this.host = host;
        getSeed();
    }

    // Base64-decodes the text and keeps the part after the separator; undecodable input is returned as is.
    public static String decodeText(String encoded) {
        String payload;
        try {
            // Flag 0 selects the default Base64 alphabet, and malformed input throws
            // IllegalArgumentException. The bytes become text in the platform default charset.
            String decoded = new String(Base64.decode(encoded, 0));
            getSeed();
            trace("da\u010b", "da\u010b");
            String[] parts = decoded.split("da\u010b");
            SystemClock.uptimeMillis();
            // If the decoded text has no separator, the split yields one piece, so index 1 throws
            // and the catch returns the input unchanged.
            payload = parts[1];
        } catch (Exception e) {
            getSeed();
            return encoded;
        }
        Locale.getDefault();
        getSeed();
        trace("\\'", "\\'");
        getSeed();
        trace("'", "'");
        // Unescaping runs in a fixed order: \' becomes ', then the two characters \n become a
        // newline, then \r pairs are removed. For the payload it\'s\r\nok the result is it's, a
        // newline, ok.
        String unquoted = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        getSeed();
        trace("\\n", "\\n");
        getSeed();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptySet();
        getSeed();
        trace("\\r", "\\r");
        getSeed();
        Looper.getMainLooper();
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        getSeed();
        return result;
    }

    public static void trace(String name, String value) {
    }

    public static String getSeed() {
        return "al6p215ujfew3mlw4ey1nijm";
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        EventDispatcher.getInstance().post(new DispatchTask(this, 9, url));
        getSeed();
    }
}
