/*
 * Routes a WebView's chrome events into the host BrowserView and its activity. The client swaps
 * the WebView for a fullscreen video view and back, shows page alerts and confirms as
 * PromptDialogs, drives the progress bar from load progress, and passes titles, permission
 * requests and file-chooser requests on to the activity. All state lives on the shared host
 * (loadingView, customView, customViewCallback, progress and the views), so onHideCustomView can
 * only tear down what onShowCustomView stored there. Several callbacks cast the host context to
 * Activity or BrowserActivity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.share.PromptDialog;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.task.DispatchTask;
import app.text.MessageEvent;

import app.browser.ui.BootApplication;
import app.browser.ui.BrowserActivity;

import app.config.AppConfig;

import app.bus.ResultCallback;

import zhiyitong.app.R;

public final class WebChromeClientImpl extends WebChromeClient {
    /**
     * Holds the shared state that these callbacks read and write; the host outlives each
     * individual callback.
     */
    public final BrowserView host;

    public WebChromeClientImpl(BrowserView host) {
        this.host = host;
        getTag();
    }

    public final View getVideoLoadingProgressView() {
        // Lazily inflates the view shown while a video loads
        if (this.host.loadingView == null) {
            // The view is inflated once and cached on the host, so later video loads reuse the
            // same view.
            this.host.loadingView = LayoutInflater.from(this.host.context).inflate(R.layout.ag, null);
        }
        getTag();
        return this.host.loadingView;
    }

    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Uses the default WebChromeClient behaviour, which does not open new windows.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    public final void onHideCustomView() {
        // Exit fullscreen video mode if not locked
        if (!AppConfig.fullscreenDisabled) {
            // If no custom view is showing, for example because another view was rejected in
            // onShowCustomView, there is nothing to tear down.
            if (this.host.customView == null) {
                getTag();
                return;
            }

            Context context = this.host.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.screenOrientation;
            getTag();

            // The app goes back to landscape only when the configured orientation matches this
            // decoded value; any other value gives portrait.
            boolean configEq = (orientation).equals(decodeUnescape("ZsecxI9hZcSNZmFsc2VhZcSNw7nDusSP"));
            // Reset screen orientation and restore UI elements
            activity.setRequestedOrientation(!configEq ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.host.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(this.host.customView);
            // The view is detached and the field cleared before the callback runs, so a second
            // hide call returns early at the null check above.
            this.host.customView = null;
            // Tells WebView that fullscreen has ended; this callback was stored together with
            // customView in onShowCustomView.
            this.host.customViewCallback.onCustomViewHidden();
            this.host.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }

        getTag();
    }

    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Shows the page's alert message in a dialog
        Context dialogContext;
        try {
            dialogContext = this.host.context;
        } catch (Exception error) {
            return true;
        }
        Context context = this.host.context;
        try {
            PromptDialog dialog = new PromptDialog(dialogContext);
            dialog.message = context.getString(R.string.au);
            dialog.htmlMessage = message;
            dialog.confirmText = context.getString(R.string.ak);
            // Each button resolves the JsResult through ResultClickListener (1 for confirm, 0 for
            // cancel), and returning true tells WebView that this client will resolve it.
            dialog.confirmListener = new ResultClickListener(result, 1);
            dialog.cancelText = context.getString(R.string.ai);
            dialog.cancelListener = new ResultClickListener(result, 0);
            dialog.show();
        } catch (Exception error) {
            // If the dialog cannot be built or shown, the result is cancelled so that the page's
            // script does not wait for an answer that never comes.
            result.cancel();
            return true;
        }

        return true;
    }

    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Shows the page's confirmation message in a dialog
        PromptDialog dialog = new PromptDialog(this.host.context);
        Context context = this.host.context;
        dialog.message = context.getString(R.string.av);
        dialog.htmlMessage = message;
        dialog.confirmText = context.getString(R.string.ak);
        // The confirm dialog uses codes 3 and 2 to tell its answers apart from those of the alert
        // dialog; unlike onJsAlert, an exception here is not caught.
        dialog.confirmListener = new ResultClickListener(result, 3);
        dialog.cancelText = context.getString(R.string.ai);
        dialog.cancelListener = new ResultClickListener(result, 2);
        dialog.show();
        return true;
    }

    // Hands permission requests from web content to the UI thread
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new DispatchTask(this, 10, request));
        getTag();
    }

    public final void onProgressChanged(WebView view, int newProgress) {
        // Updates the progress bar based on page load progress
        int progress = this.host.progress;
        // Once the host has reached 95, any report of 40 or more animates it to 100; for example,
        // host progress 30 with newProgress 50 hides the bar but keeps the WebView hidden until
        // 60.
        if (progress >= 95 && newProgress >= 40) {
            this.host.animateProgress(progress, 100, 100);
        }

        if (newProgress >= 40 && this.host.progressBar.getVisibility() == View.VISIBLE) {
            this.host.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && this.host.webView.getVisibility() != View.VISIBLE) {
            this.host.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        getTag();
    }

    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        getTag();
    }

    public final void onReceivedTitle(WebView view, String title) {
        // Updates the activity title with the current page title
        super.onReceivedTitle(view, title);
        BrowserActivity activity = host.activity;
        // The activity may be null, in which case the title is dropped.
        if (activity != null) {
            activity.showUrl(title);
        }
        getTag();
    }

    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        getTag();
    }

    public final void onShowCustomView(View view, CustomViewCallback callback) {
        // Enter fullscreen video mode by replacing WebView with custom video view
        ResultCallback.getInstance().post(new MessageEvent(332341));
        // These flags are set for every fullscreen request, including ones rejected below.
        BootApplication.enabled = true;
        BootApplication.loaded = true;
        Context context = this.host.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setFullScreen(true);
        }

        // With fullscreen disabled, the request is ended at once and no custom view is stored, so
        // onHideCustomView does nothing.
        if (AppConfig.fullscreenDisabled) {
            callback.onCustomViewHidden();
        } else {
            this.host.webView.setVisibility(View.GONE);
            // Only one custom view is kept: a new request while one is showing is ended at once
            // and returns early, skipping the popup menu.
            if (this.host.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                getTag();
                return;
            }

            // A view can have only one parent, so it is detached first; otherwise addView on the
            // decor view would throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.host.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(this.host.customView, params);
            // The stored callback is what onHideCustomView calls to end fullscreen.
            this.host.customViewCallback = callback;
        }

        // The popup is anchored to view R.id.dm and handed to a PopupDismissTask thread.
        if (AppConfig.showPopupMenu) {
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow popup = activity.popupMenu;
            popup.showAsDropDown(activity.findViewById(R.id.dm));
            (new PopupDismissTask(popup)).start();
        }

        super.onShowCustomView(view, callback);
        getTag();
    }

    // Hands file upload requests triggered by <input type="file"> tags to the activity
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadCallback, FileChooserParams fileChooserParams) {
        ((BrowserActivity) host.context).legacyFileCallback = uploadCallback;
        ((BrowserActivity) host.context).showMenu();
        // Returning true makes the activity responsible for calling the stored callback, which
        // WebView needs before it can open another chooser.
        return true;
    }

    // Decodes a Base64 string and extracts everything after the marker
    public static String decodeUnescape(String input) {
        String afterMarker;
        try {
            Collections.emptySet();
            byte[] decodedBytes = Base64.decode(input, 0);
            String decoded = new String(decodedBytes);
            getTag();
            debugLog("ae\u010d", "ae\u010d");
            // If the decoded text holds the marker more than once, only the part between the first
            // and second occurrence is kept.
            afterMarker = decoded.split("ae\u010d")[1];
        }
        // On any error (invalid Base64, missing marker, etc.), return original input unchanged
        catch (Exception error) {
            getTag();
            return input;
        }
        ViewConfiguration.getPressedStateDuration();
        getTag();
        debugLog("\\'", "\\'");
        getTag();
        VelocityTracker.obtain();
        // Turns each escaped quote back into a plain quote.
        afterMarker = afterMarker.replace("\\'", "'");
        VelocityTracker.obtain();
        getTag();
        debugLog("\\n", "\\n");
        getTag();
        Runtime.getRuntime();
        // Replaces the two-character sequence backslash-n with a real newline.
        afterMarker = afterMarker.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        getTag();
        debugLog("\\r", "\\r");
        getTag();
        debugLog("", "");
        // Removes each two-character sequence backslash-r completely.
        afterMarker = afterMarker.replace("\\r", "");
        System.currentTimeMillis();
        getTag();
        return afterMarker;
    }

    public static void debugLog(String first, String second) {
    }

    public static String getTag() {

        // Always returns the same fixed string, whatever the state of the class.
        return "eyyrp1uose6gcl1uo6m3bkec1ebp4slttem";
    }
}
