/*
 * Supplies the object that page script calls through the JavaScript interface registered in
 * BrowserView. Annotated methods run off the UI thread, so down posts its work to the host
 * activity's UI thread. getSource compares a page-supplied string with two decoded constants and
 * sets BootApplication.enabled from the match.
 */
package app.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.ui.BrowserActivity;
import app.browser.ui.BootApplication;

public final class JsBridge {
    /**
     * Supplies the context, which down casts to BrowserActivity.
     */
    public final BrowserView host;

    public JsBridge(BrowserView host) {
        this.host = host;
        tag();
    }

    // Decodes a Base64 payload, keeps the part after the separator and unescapes it.
    public static String decodeScript(String encoded) {
        // Same decoding steps as the other decoders, with its own separator literal; it returns
        // the input unchanged on any failure.
        String payload;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            tag();
            Thread.yield();
            String[] parts = decoded.split("da\u0111");
            VelocityTracker.obtain();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        SystemClock.elapsedRealtime();
        tag();
        Locale.getDefault();
        tag();
        Collections.emptyList();
        String unquoted = payload.replace("\\'", "'");
        System.nanoTime();
        tag();
        noop("\\n", "\\n");
        tag();
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        Thread.currentThread();
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        tag();
        return result;
    }

    // Does nothing.
    public static void noop(String first, String second) {}

    public static String tag() {
        return "gyflr00z58e7kloq43gg";
    }

    @JavascriptInterface
    public void down(String content, String segment) {
        // Content and segment go to DataUrlSaveTask in swapped order; the work runs on the UI
        // thread because bridge calls arrive on a background thread.
        Context context = this.host.context;
        ((BrowserActivity) context).runOnUiThread(new DataUrlSaveTask(context, segment, content, 0));
        tag();
    }

    @JavascriptInterface
    public void getSource(String source) {
        tag();
        noop("w7lmxJNkYcSRdHJ1ZWRhxJHDucWrxJM=", "w7lmxJNkYcSRdHJ1ZWRhxJHDucWrxJM=");
        // Decoded once per call and compared with the page's value.
        String text = decodeScript ("w7lmxJNkYcSRdHJ1ZWRhxJHDucWrxJM=");
        // A match with the first constant sets enabled to true. A match only with the second sets
        // it to false. Neither match leaves it unchanged.
        if (!text.equals (source)) {
            tag();
            noop("x5xlnNDzWmDRDxOjs7TaByNMl6hTfgTW", "x5xlnNDzWmDRDxOjs7TaByNMl6hTfgTW");
            if (decodeScript ("x5xlnNDzWmDRDxOjs7TaByNMl6hTfgTW").equals (source))
                BootApplication.enabled = text.equals (source);
        } else
            BootApplication.enabled = text.equals (source);
        tag();
    }

    // The image address is not used.
    @JavascriptInterface
    public void openImage(String content) {
        tag();
    }
}
