/*
 * Provides the second decoding stage used by the activities. decodeString Base64-decodes its
 * argument, keeps the text after the first separator, and turns escaped quotes and newlines back
 * into real characters while removing escaped carriage returns. decodeLegacy runs the same steps
 * with a different separator. Both return the argument unchanged when decoding or splitting fails,
 * so a caller cannot tell a failed decode from a value that was never encoded.
 */
package app.browser.ui;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;

public class StringDecoder {

    public StringDecoder() {
        decoderToken();
    }

    // Base64 payload; the text after the separator is unescaped, escaped carriage returns are dropped
    public static String decodeLegacy(String originalString) {
        String decodedString;
        try {
            SystemClock.uptimeMillis();
            byte[] decodedBytes = Base64.decode(originalString, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            // Bytes are read with the platform default charset, UTF-8 on Android, before
            // splitting.
            String decoded = new String(decodedBytes);
            decoderToken();
            note("ad\u0103", "ad\u0103");
            // Index 1 is the text between the first and second separator. When the separator is
            // absent, index 1 does not exist and the catch returns the input.
            decodedString = decoded.split("ad\u0103")[1];
        } catch (Exception e) {
            decoderToken();
            return originalString;
        }
        VelocityTracker.obtain();
        decoderToken();
        note("\\'", "\\'");
        decoderToken();
        note("'", "'");
        // Order matters only for overlapping escapes: quotes first, then \n becomes a newline, and
        // \r is dropped last.
        decodedString = decodedString.replace("\\'", "'");
        Thread.yield();
        decoderToken();
        ViewConfiguration.getPressedStateDuration();
        decoderToken();
        note("\n", "\n");
        decodedString = decodedString.replace("\\n", "\n");
        decoderToken();
        note("\\r", "\\r");
        decoderToken();
        note("", "");
        decodedString = decodedString.replace("\\r", "");
        decoderToken();
        return decodedString;
    }

    public static String decoderToken() {
        return "upt0eb1ld1yuves9uohekbuzn209xlakl1mnlcj2njkidjk1";
    }

    public static void note(String first, String second) {}

    // Base64 payload; the text after the separator is unescaped, escaped carriage returns are dropped
    public static String decodeString(String originalString) {
        String decodedString;
        try {
            Parcel.obtain();
            byte[] decodedBytes = Base64.decode(originalString, Base64.DEFAULT);
            String decoded = new String(decodedBytes);
            decoderToken();
            System.nanoTime();
            // Uses a different separator from decodeLegacy, so a string without this separator
            // falls back to being returned as given.
            decodedString = decoded.split("\u01daf\u0103")[1];
        } catch (Exception e) {
            decoderToken();
            return originalString;
        }
        decoderToken();
        note("\\'", "\\'");
        decoderToken();
        note("'", "'");
        // For example, it\'s\r becomes it's, because replace works on literal text rather than
        // regex.
        decodedString = decodedString.replace("\\'", "'");
        decoderToken();
        Parcel.obtain();
        decoderToken();
        note("\n", "\n");
        decodedString = decodedString.replace("\\n", "\n");
        Collections.emptySet();
        decoderToken();
        note("\\r", "\\r");
        decoderToken();
        note("", "");
        decodedString = decodedString.replace("\\r", "");
        Locale.getDefault();
        decoderToken();
        return decodedString;
    }
}
