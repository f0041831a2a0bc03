/*
 * Connects file-picker requests from a Tencent X5 WebView to FileChooserActivity, and carries the
 * same Base64 text decoder as the download listener. The newer Uri[] callback and the older
 * single-Uri callback are each stored in their own field on the host activity. The static
 * openFileChooser is then called, so the activity already holds the pending callback when the
 * picker opens. The decoder keeps the text after a separator and undoes escaped quotes, newlines
 * and carriage returns.
 */
package app.share;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.TimeUnit;

import app.browser.ui.FileChooserActivity;

public final class FileChooserChromeClient extends WebChromeClient {
    public final FileChooserActivity host;

    public FileChooserChromeClient(FileChooserActivity host) {
        this.host = host;
        getToken();
    }

    public static String getToken() {
        return "j9q4eil3y85i5f8c1hhz7g3iph8tjtf";
    }

    public static void trace(String name, String value) {
    }

    // Base64-decodes the text and keeps the part after the separator; undecodable input is returned as is.
    public static String decodeText(String encoded) {
        String payload;
        try {
            Looper.getMainLooper();
            // Bad Base64, or a decoded text that leaves no second piece after splitting, throws
            // into the catch, which returns the input as given.
            byte[] decodedBytes = Base64.decode(encoded, 0);
            Looper.getMainLooper();
            String decoded = new String(decodedBytes);
            getToken();
            trace("\u01d4c\u010b", "\u01d4c\u010b");
            payload = decoded.split("\u01d4c\u010b")[1];
        } catch (Exception e) {
            getToken();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        getToken();
        trace("\\'", "\\'");
        getToken();
        trace("'", "'");
        // Replacements run in order: \' becomes ', then the two characters \n become a newline,
        // then \r pairs are deleted. So a\'b\r\nc becomes a'b, a newline, c.
        String unquoted = payload.replace("\\'", "'");
        getToken();
        trace("\\n", "\\n");
        getToken();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        System.currentTimeMillis();
        getToken();
        System.nanoTime();
        getToken();
        Runtime.getRuntime();
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        getToken();
        return result;
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> uploadCallback, FileChooserParams fileChooserParams) {
        FileChooserActivity activity = this.host;
        // The callback is stored before openFileChooser runs, so it is already on the activity
        // when the picker starts.
        activity.uploadMessageArray = uploadCallback;
        FileChooserActivity.openFileChooser(activity);
        // Returning true tells the WebView that the app has taken the request and will answer the
        // stored callback itself.
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
        FileChooserActivity activity = this.host;
        // The single-Uri callback goes into a separate field. acceptType and capture are ignored,
        // so the picker opens the same way for every input.
        activity.uploadMessage = uploadCallback;
        FileChooserActivity.openFileChooser(activity);
        getToken();
    }
}
