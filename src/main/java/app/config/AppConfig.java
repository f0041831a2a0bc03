/*
 * Holds the app's settings as mutable static fields with their defaults, read and changed across
 * the app. refresh() opens the shared preferences once. getDeviceCode() gives a stable
 * 16-character id per device and package, which showVerifyDialog() shows and sends with the
 * entered code to the given URL on a worker thread. saveData() writes base64 text out as a binary
 * file.
 */
package app.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import app.browser.ui.BrowserActivity;
import app.text.DownloadTask;

import zhiyitong.app.R;

/** The app's settings, with their defaults. */
public final class AppConfig {
    public static String homeUrl = "https://example.com/";
    // which browsing view the browser screen builds: the X5 view, or the system WebView
    public static boolean useX5 = true;
    public static boolean showLaunchPage = true;
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean showSkipButton = true;
    public static boolean showAd = false;
    public static boolean retryDisabled = false;
    public static boolean allowScreenshots = true;
    public static boolean fullScreen = false;
    public static String statusBarColor = "";
    public static String screenOrientation = "";
    public static boolean backNavigates = true;
    public static boolean confirmExit = false;
    public static boolean downloadEnabled = true;
    public static String userAgent = "";
    public static boolean extraScriptEnabled = false;
    public static String pixelCheckTag = "";
    public static boolean requestPermissionsOnStart = false;
    public static String permissionFlags = "false,false,false,false";
    public static String umengKey = "";
    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;
    public static boolean checkUpdate = false;
    public static String updateUrl = "http://localhost:8765/";
    public static boolean forceUpdate = false;
    public static boolean verifyEnabled = true;
    public static String verifyUrl = "http://localhost:8766/";
    public static String verifyKey = "";
    public static boolean fullscreenDisabled = false;
    public static boolean showPopupMenu = false;
    // URLs holding one of these comma-separated keywords stay in the app
    public static String blockedKeywords = "";
    public static String customScript = "";
    public static boolean disableDefaultScript = false;
    public static boolean cacheEnabled = true;

    /**
     * Null until refresh() has run, so code reading preferences depends on refresh() being called
     * first.
     */
    public static SharedPreferences prefs;

    /**
     * Opens the preferences only on the first call; later calls keep the existing instance.
     */
    public static void refresh(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * Joins ANDROID_ID with the package name, hashes it into a name-based UUID, drops the dashes
     * and keeps the first 16 hex digits in upper case, so the same device and package always give
     * the same code.
     */
    public static String getDeviceCode(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        return UUID.nameUUIDFromBytes(id.getBytes()).toString().replace("-", "")
                .substring(0, 16).toUpperCase(Locale.ROOT);
    }

    // Asks for the verification code and sends it, with the key and the device code, to the licence server.
    // The dialog stays up and shows the server's answer.
    public static void showVerifyDialog(BrowserActivity activity, String url, String key) {
        String deviceCode = getDeviceCode(activity);
        EditText codeInput = new EditText(activity);
        // The positive button gets a null listener here and its real one after show(), because the
        // button only exists once shown, and a listener set on the button itself keeps the dialog
        // from closing on a click.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.b6))
                .setMessage(deviceCode)
                .setView(codeInput)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ak), null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Form-encoded body; Uri.encode escapes each value so an '&' or '=' in the typed code
            // cannot split the fields.
            String body = "key=" + Uri.encode(key) + "&code=" + Uri.encode(codeInput.getText().toString())
                    + "&device=" + Uri.encode(deviceCode);
            // The request runs off the main thread, and the reply is applied on the UI thread
            // through runOnUiThread.
            new Thread(() -> {
                String answer;
                try {
                    answer = DownloadTask.fetch(url, body);
                } catch (IOException e) {
                    // A failed request shows the exception's text in place of the server's answer.
                    answer = e.toString();
                }
                // An effectively final copy, since the lambda cannot capture answer, which is
                // assigned in two places.
                String shown = answer;
                activity.runOnUiThread(() -> dialog.setMessage(shown));
            }).start();
        });
    }

    public static void saveData(String base64, String path) throws IOException {
        // Decoding happens before the file is opened, so input that is not valid base64 throws
        // without creating or truncating the file.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        // Any existing file at path is overwritten, and the stream is closed even when the write
        // fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
