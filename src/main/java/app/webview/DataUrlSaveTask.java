/*
 * Saves the payload of a data URL to storage as a file and tells the user the outcome with a
 * toast. run() first resolves its labels, paths and permission names through decodeUnescape and
 * StringDecoder. It then checks storage permission and builds or validates a file name. Finally it
 * writes the payload with AppConfig.saveData, may rename the file by its detected type, and
 * reports the saved path to AnalyticsIds. Every failure in the save path ends in a toast rather
 * than an exception leaving run().
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Random;

import files.FileExtensionHelper;

import app.analytics.AnalyticsIds;

import app.permission.PermissionHelper;

import app.browser.ui.BrowserActivity;
import app.browser.ui.StringDecoder;

import app.config.AppConfig;

import util.ToastUtil;

import zhiyitong.app.R;

public final class DataUrlSaveTask implements Runnable {
    /**
     * Picks the branch in run(): 0 takes the first case and any other value takes the default
     * case, and both run the same steps.
     */
    public final int mode;
    /**
     * Must be a BrowserActivity, because run() casts it to Activity and BrowserActivity; any other
     * Context gives a ClassCastException, which ends in the failure toast.
     */
    public final Context context;
    /**
     * An empty name means run() builds one from the data URL's MIME type; any other name must
     * contain a dot and pass isPlainFileName.
     */
    public final String fileName;
    /**
     * Expected in the form "data:<mime>;...,<payload>", because run() takes the MIME type from
     * between the first ':' and the first ';' and the payload from after the first ','.
     */
    public final String dataUrl;

    public DataUrlSaveTask(Context context, String fileName, String dataUrl, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        getBlank();
    }

    /**
     * Decodes the input as Base64 with default flags; if decoding or the later split throws, the
     * input is returned unchanged instead.
     */
    public static String decodeUnescape(String input) {
        String decoded;
        try {
            byte[] bytes = Base64.decode(input, 0);
            Runtime.getRuntime();
            decoded = new String(bytes);
            getBlank();
            String[] parts = decoded.split("");
            ViewConfiguration.getLongPressTimeout();
            decoded = parts[1];
        } catch (Exception error) {
            getBlank();
            return input;
        }

        Thread.yield();
        getBlank();
        debugLog("\\'", "\\'");
        getBlank();
        ViewConfiguration.getPressedStateDuration();
        decoded = decoded.replace("\\'", "'");
        Parcel.obtain();
        getBlank();
        debugLog("", "");
        getBlank();
        debugLog("\n", "\n");
        decoded = decoded.replace("", "\n");
        SystemClock.elapsedRealtime();
        getBlank();
        System.currentTimeMillis();
        getBlank();
        ViewConfiguration.getLongPressTimeout();
        input = decoded.replace("", "");
        Thread.yield();
        getBlank();
        return input;
    }

    public final void run() {
        getBlank();
        debugLog("", "");
        // Every message, path and permission name used below is resolved here at the start of each
        // run, before the mode decides which branch to take.
        String alphabet = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        String namePrefix = StringDecoder.decodeString(decodeUnescape(""));
        int mode = this.mode;
        getBlank();
        String savePathPrefix = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        debugLog("", "");
        String outOfMemoryMessage = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        debugLog("", "");
        String saveDirectory = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        debugLog(":", ":");
        getBlank();
        String dataUrl = this.dataUrl;
        getBlank();
        debugLog(".", ".");
        getBlank();
        String invalidNameMessage = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        String requestedPermission = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        debugLog("", "");
        String fileName = this.fileName;
        getBlank();
        debugLog("", "");
        String failureMessage = StringDecoder.decodeString(decodeUnescape(""));
        Context context = this.context;
        getBlank();
        debugLog("", "");
        String checkedPermission = StringDecoder.decodeString(decodeUnescape(""));
        getBlank();
        debugLog(",", ",");
        getBlank();
        debugLog("", "");
        String placeholderSuffix = StringDecoder.decodeString(decodeUnescape(""));
        // Both modes save the data URL the same way
        switch (mode) {
            case 0:
            {
                saveCaseZero:
                {
                    try {
                        // On API levels above Lollipop (21), both permissions are requested
                        // whenever checkedPermission is not granted, but the save below runs only
                        // if checkStoragePermission() already reports true.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{requestedPermission, checkedPermission});
                        }

                        if (((BrowserActivity) context).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // Build a file name from the MIME type of the data URL
                                String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                // A MIME type that MimeTypeMap does not know gives no extension,
                                // so the save stops with the invalid-name toast.
                                if (extension == null) {
                                    ToastUtil.showToast(context, invalidNameMessage);
                                    break saveCaseZero;
                                }

                                StringBuilder nameBuilder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder randomPart = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    // Each of the 4 characters is
                                    // alphabet.charAt(random.nextInt(36)), so alphabet must hold
                                    // at least 36 characters or charAt throws and the failure
                                    // toast is shown.
                                    randomPart.append(alphabet.charAt(random.nextInt(36)));
                                }
                                // With extension "png" and random part "k3z9", the name becomes
                                // namePrefix + "k3z9" + ".png".
                                fileName = nameBuilder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                        .append(".").append(extension).toString();
                            }

                            // "photo.png" passes both checks, while "a/b.png", "..", or a name
                            // with no dot shows the invalid-name toast instead.
                            if (fileName.contains(".") && isPlainFileName(fileName)) {
                                if (dataUrl.contains(",")) {
                                    try {
                                        // Only the text after the first comma is kept as the
                                        // payload; a URL without a comma is passed to saveData
                                        // whole.
                                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                    } catch (OutOfMemoryError error) {
                                        ToastUtil.showToast(context, outOfMemoryMessage);
                                        break saveCaseZero;
                                    }
                                }

                                // The directory is created from saveDirectory, while the write
                                // path below is built from savePathPrefix, so these two values
                                // must point to the same place.
                                File directory = new File(saveDirectory);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }

                                String savePath = savePathPrefix + fileName;
                                AppConfig.saveData(dataUrl, savePath);
                                // When the name ends in placeholderSuffix, the written file is
                                // renamed, replacing that suffix with "." plus the extension
                                // FileExtensionHelper reports for the file's content.
                                if (savePath.endsWith(placeholderSuffix)) {
                                    new FileExtensionHelper(context);
                                    String renamedPath = savePath.replace(placeholderSuffix, "." + FileExtensionHelper.getExtension(new File(savePath)));
                                    new File(savePath).renameTo(new File(renamedPath));
                                    // The toast and the analytics call use renamedPath even if
                                    // renameTo returned false.
                                    savePath = renamedPath;
                                }

                                ToastUtil.showToast(context, String.format(context.getString(R.string.ar), savePath));
                                AnalyticsIds.notifyFileSaved(context, new File(savePath));
                            } else {
                                ToastUtil.showToast(context, invalidNameMessage);
                            }
                        }
                    } catch (Exception error) {
                        // Catches the ClassCastException and StringIndexOutOfBoundsException cases
                        // above as well as any failure from saveData, and reports them all with
                        // one message.
                        ToastUtil.showToast(context, failureMessage);
                    }
                }
                // Every break out of saveCaseZero lands here, so an early stop and a full save
                // both return from run() the same way.
                getBlank();
                return;
            }

            default:
            {
                saveDefault:
                {
                    try {
                        // This branch repeats case 0 step for step, so any change to one branch
                        // has to be copied into the other.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PermissionHelper.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.requestPermissions((Activity) context, new String[]{requestedPermission, checkedPermission});
                        }

                        if (((BrowserActivity) context).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // Build a file name from the MIME type of the data URL
                                String mimeType = dataUrl.substring(0, dataUrl.indexOf(";")).substring(dataUrl.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    ToastUtil.showToast(context, invalidNameMessage);
                                    break saveDefault;
                                }

                                StringBuilder nameBuilder = new StringBuilder();
                                Random random = new Random();
                                StringBuilder randomPart = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    randomPart.append(alphabet.charAt(random.nextInt(36)));
                                }
                                fileName = nameBuilder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                        .append(".").append(extension).toString();
                            }

                            if (fileName.contains(".") && isPlainFileName(fileName)) {
                                if (dataUrl.contains(",")) {
                                    try {
                                        dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                    } catch (OutOfMemoryError error) {
                                        ToastUtil.showToast(context, outOfMemoryMessage);
                                        break saveDefault;
                                    }
                                }

                                File directory = new File(saveDirectory);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }

                                String savePath = savePathPrefix + fileName;
                                AppConfig.saveData(dataUrl, savePath);
                                if (savePath.endsWith(placeholderSuffix)) {
                                    new FileExtensionHelper(context);
                                    String renamedPath = savePath.replace(placeholderSuffix, "." + FileExtensionHelper.getExtension(new File(savePath)));
                                    new File(savePath).renameTo(new File(renamedPath));
                                    savePath = renamedPath;
                                }

                                ToastUtil.showToast(context, String.format(context.getString(R.string.ar), savePath));
                                AnalyticsIds.notifyFileSaved(context, new File(savePath));
                            } else {
                                ToastUtil.showToast(context, invalidNameMessage);
                            }
                        }
                    } catch (Exception error) {
                        ToastUtil.showToast(context, failureMessage);
                    }
                }
                getBlank();
                return;
            }
        }
    }

    /**
     * Rejects any name that could leave the save directory: it must not contain '/' or '\\' and
     * must not be "." or "..".
     */
    private static boolean isPlainFileName(String name) {
        if (name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..")) {
            return false;
        }
        // File.getName() returns the last path segment, so the name passes only if it is exactly
        // one segment.
        return new File(name).getName().equals(name);
    }

    public static void debugLog(String first, String second) {
    }

    public static String getBlank() {

        return "";
    }
}
