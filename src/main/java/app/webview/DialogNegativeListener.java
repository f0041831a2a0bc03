/*
 * The constructor used decides what a click does. The activity-based constructor makes a click
 * reopen the verification dialog with the stored URL and key. The callback-based constructor makes
 * a click answer the page's geolocation request. The fields of the role not chosen stay null.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser.ui.BrowserActivity;
import app.config.AppConfig;

/** Allows a page's geolocation request, or reopens the licence verification. */
public final class DialogNegativeListener implements DialogInterface.OnClickListener {
    public final GeolocationPermissionsCallback callback;
    public final String origin;
    public final BrowserActivity activity;
    public final String verifyUrl;
    public final String verifyKey;

    public DialogNegativeListener(BrowserChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.callback = callback;
        this.origin = origin;
        this.activity = null;
        this.verifyUrl = null;
        this.verifyKey = null;
    }

    public DialogNegativeListener(BrowserActivity activity, String verifyUrl, String verifyKey) {
        this.callback = null;
        this.origin = null;
        this.activity = activity;
        this.verifyUrl = verifyUrl;
        this.verifyKey = verifyKey;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A non-null activity marks the verification role, and only the second constructor sets
        // it.
        if (activity != null) {
            AppConfig.showVerifyDialog(activity, verifyUrl, verifyKey);
        } else {
            // Grants the origin's request this time only: allow is true and retain is false, so
            // the answer is not remembered.
            callback.invoke(origin, true, false);
        }
    }
}
