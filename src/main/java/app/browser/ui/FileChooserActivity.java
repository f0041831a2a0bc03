package app.browser.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.web.browser.x5.X5WebView;

import com.tencent.smtt.sdk.ValueCallback;

import app.share.FileChooserChromeClient;

import zhiyitong.app.R;

public class FileChooserActivity extends Activity {

    /**
     * Not assigned in this class; onActivityResult answers it at most once and then sets it to
     * null.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Multi-file variant: it receives a one-element array, or null when no Uri came back.
     */
    public ValueCallback<Uri[]> uploadMessageArray;
    public X5WebView webView;

    public FileChooserActivity() {
        chooserToken();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0, the one openFileChooser uses, counts as a pick. An OK result with
        // any other code falls through, and the callbacks stay pending.
        if (resultCode == RESULT_OK && requestCode == 0) {
            if (null != this.uploadMessage) {
                // resultCode is already RESULT_OK here, so only a null Intent gives a null Uri.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

            if (null != uploadMessageArray) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // A missing Uri is passed as null, not as an empty array.
                uploadMessageArray.onReceiveValue(result == null ? null : new Uri[]{result});
                uploadMessageArray = null;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (null != this.uploadMessage) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (null != uploadMessageArray) {
                uploadMessageArray.onReceiveValue(null);
                uploadMessageArray = null;
            }
        }
        chooserToken();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.af);

        webView = findViewById(R.id.ea);
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        chooserToken();
        mark("",
                "");
        webView.loadUrl(StringDecoder.decodeString(decodeText("")));
        chooserToken();
    }

    @Override
    public final void onDestroy() {
        // webView stays null if onCreate never reached the lookup, so the destroy is skipped in
        // that case.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
        chooserToken();
    }

    // Base64 payload; the text after the separator is unescaped
    public static String decodeText(String originalString) {
        String decodedString;
        try {
            byte[] decodedBytes = Base64.decode(originalString, Base64.DEFAULT);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(decodedBytes);
            chooserToken();
            mark("", "");
            String[] parts = decoded.split("");
            VelocityTracker.obtain();
            // If the Base64 or index step throws, the catch below returns the argument unchanged.
            decodedString = parts[1];
        } catch (Exception e) {
            chooserToken();
            return originalString;
        }
        SystemClock.uptimeMillis();
        chooserToken();
        mark("\\'", "\\'");
        chooserToken();
        mark("'", "'");
        // Escaped quotes become plain quotes; replace matches literal text.
        decodedString = decodedString.replace("\\'", "'");
        Parcel.obtain();
        chooserToken();
        mark("", "");
        chooserToken();
        mark("\n", "\n");
        decodedString = decodedString.replace("", "\n");
        chooserToken();
        mark("", "");
        chooserToken();
        mark("", "");
        decodedString = decodedString.replace("", "");
        chooserToken();
        return decodedString;
    }

    public static String chooserToken() {
        return "";
    }

    public static void mark(String first, String second) {}

    public static void openFileChooser(FileChooserActivity that) {
        chooserToken();
        mark("",
                "");
        String action = StringDecoder.decodeString(decodeText(""));
        Intent i = new Intent(action);
        chooserToken();
        i.addCategory(StringDecoder.decodeString(decodeText("")));
        chooserToken();
        mark("*/*", "*/*");
        i.setType("*/*");
        chooserToken();
        mark("",
                "");
        // Request code 0 is the code onActivityResult checks before delivering a pick.
        that.startActivityForResult(Intent.createChooser(i,
                StringDecoder.decodeString(decodeText(""))),
                0);
        chooserToken();
    }
}
