/*
 * Starts a page load in the host activity when Enter is pressed in the attached view. The URL is
 * taken from the text in the activity's urlInput. The static decode helper unpacks Base64 text and
 * does not depend on the key path.
 */
package app.share;

import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;

import app.browser.ui.BrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener{
    public final BrowserActivity host;

    public static String marker() {
        return "y5fguqrlolc43nzxi2blvlbclkqwf2hywb3t";
    }

    // Decodes a Base64 payload and keeps the text after the delimiter, unescaped.
    public static String decode(String encoded) {
        String part;
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            marker();
            Thread.currentThread();
            String[] parts = decoded.split("\u00f9c\u0109");
            SystemClock.elapsedRealtime();
            // A decoded text without the delimiter has only one element, so this throws and the
            // catch returns the input unchanged.
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Locale.getDefault();
        marker();
        ViewConfiguration.getPressedStateDuration();
        marker();
        ignore("'", "'");
        String unquoted = part.replace("\\'", "'");
        Runtime.getRuntime();
        marker();
        ignore("\\n", "\\n");
        marker();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        ignore("\\r", "\\r");
        marker();
        Locale.getDefault();
        // Removes the literal backslash-r sequence, not a carriage return. It runs after the quote
        // and newline unescaping.
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        marker();
        return result;
    }

    public static void ignore(String expected, String fallback) {
    }

    public EnterKeyListener(BrowserActivity host) {
        this.host = host;
        marker();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // A key press delivers both a down and an up event. Checking ACTION_DOWN loads the URL
        // once per press.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            host.loadUrl(host.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view still processes the key itself.
        return false;
    }
}
