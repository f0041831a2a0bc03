/*
 * Connects the X5 WebView's browser events to the app's screen, reading and writing shared view
 * state on the host object it is built with. That state is the loading view, the full-screen
 * custom view and its callback, the progress value and bar, and the WebView itself. Script alerts,
 * confirms and the geolocation prompt become PromptDialog instances whose listeners settle the
 * pending result. Full-screen video attaches the custom view to the activity's decor view, and
 * onHideCustomView later removes it, so the two calls must be paired. File choosers store their
 * callback on the BrowserActivity and open its menu.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.share.PromptDialog;
import app.task.DispatchTask;
import app.text.MessageEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.browser.ui.BrowserActivity;
import app.browser.ui.BootApplication;
import app.browser.ui.StringDecoder;

import app.config.AppConfig;
import app.bus.ResultCallback;

import zhiyitong.app.R;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Shared state holder; every callback reads or mutates its fields, so it must be the same
     * object the WebView was set up with.
     */
    public final WebViewSetup host;

    public BrowserChromeClient(WebViewSetup host) {
        this.host = host;
        tag();
    }

    public static String tag() {
        return "";
    }

    // Does nothing.
    public static void noop(String first, String second) {}

    /**
     * Base64-decodes the input, keeps element 1 of the split text and applies three replacements.
     * Any failure, including a split with fewer than two elements, returns the input unchanged.
     */
    public static String decodeMessage(String encoded) {
        String payload;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(encoded, 0);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            tag();
            noop("", "");
            payload = decoded.split("")[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        TimeUnit.values();
        tag();
        tag();
        noop("'", "'");
        String unquoted = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        tag();
        tag();
        SystemClock.elapsedRealtime();
        String withNewlines = unquoted.replace("", "\n");
        SystemClock.uptimeMillis();
        tag();
        noop("", "");
        tag();
        noop("", "");
        String result = withNewlines.replace("", "");
        Calendar.getInstance();
        tag();
        return result;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // The loading view is inflated once and cached on the host, so later calls return the same
        // instance.
        if(this.host.loadingView == null) {
            this.host.loadingView = LayoutInflater.from(this.host.context).inflate(R.layout.ag, null);
        }

        tag();
        return this.host.loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewSetup setup = this.host;
        tag();
        noop("", "");
        // Prefix placed before the page host in the dialog body.
        String prefix = StringDecoder.decodeString(decodeMessage(""));

        try {
            PromptDialog msg = new PromptDialog (setup.context);
            msg.message = setup.context.getString (R.string.au);
            // The host is read from the WebView's current URL; a null or malformed URL throws
            // here, skipping the dialog through the empty catch.
            StringBuilder builder = new StringBuilder (prefix).append (new URL (setup.webView.getUrl ()).getHost ());
            tag();
            noop("", "");
            msg.htmlMessage = builder.append (StringDecoder.decodeString (decodeMessage (""))).toString ();
            tag();
            noop("", "");
            String primaryLabel = StringDecoder.decodeString (decodeMessage (""));
            msg.confirmText = primaryLabel;
            // The confirm button gets the geolocation callback and origin, so a permission answer
            // comes through this listener.
            msg.confirmListener = new DialogNegativeListener (this, callback, origin);
            tag();
            noop("", "");
            String secondaryLabel = StringDecoder.decodeString (decodeMessage (""));
            msg.cancelText = secondaryLabel;
            msg.cancelListener = new DialogPositiveListener (0, this);
            msg.show ();
        } catch (Exception e) {
        }

        // Runs whether or not the dialog was shown, so the base class also sees every prompt.
        super.onGeolocationPermissionsShowPrompt (origin, callback);
        tag();
    }

    @Override
    public final void onHideCustomView() {
        // When full-screen is disabled no custom view was ever attached, so there is nothing to
        // undo.
        if(!AppConfig.fullscreenDisabled) {
            WebViewSetup setup = this.host;
            // Guards against a hide with no matching show, such as a repeated call.
            if(setup.customView == null) {
                tag();
                return;
            }
            Context context = setup.context;
            Activity activity = (Activity)context;
            String orientation = AppConfig.screenOrientation;
            tag();
            noop("", "");
            // Landscape is restored only when the configured orientation equals the decoded value;
            // any other setting falls back to portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeMessage("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setup.customView.setVisibility(View.GONE);
            ((ViewGroup)((Activity)context).getWindow().getDecorView()).removeView(setup.customView);
            // Cleared before the callback runs, so a following onShowCustomView sees no active
            // view and attaches its own.
            setup.customView = null;
            setup.customViewCallback.onCustomViewHidden();
            setup.webView.setVisibility(View.VISIBLE);
            // Re-applies the configured full-screen mode that onShowCustomView overrode with true.
            if(context instanceof BrowserActivity) {
                ((BrowserActivity) context).setFullScreen(AppConfig.fullScreen);
            }
        }

        tag();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewSetup setup = this.host;

        Context dialogContext;
        Context context;
        // If reading the context fails, returning true still reports the alert as handled, but no
        // dialog is shown.
        try {
            dialogContext = setup.context;
        } catch (Exception e) {
            return true;
        }
        context = setup.context;

        try {
            PromptDialog msg = new PromptDialog (dialogContext);
            msg.message = context.getString (R.string.au);
            msg.htmlMessage = message;
            msg.confirmText = context.getString (R.string.ak);
            msg.confirmListener = new JsResultListener (result, 1);
            msg.cancelText = context.getString (R.string.ai);
            msg.cancelListener = new JsResultListener (result, 0);
            msg.show ();
        } catch (Exception e) {
            // Cancelling releases the script waiting on the alert when the dialog cannot be shown.
            result.cancel();
            return true;
        }
        // True means the alert is handled here, so the WebView shows no dialog of its own.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        PromptDialog dialog = new PromptDialog(this.host.context);
        Context context = this.host.context;
        dialog.message = context.getString(R.string.av);
        dialog.htmlMessage = message;
        dialog.confirmText = context.getString(R.string.ak);
        // Codes 3 and 2 mark the confirm outcomes, and 1 and 0 the alert outcomes. There is no try
        // block here, so a failure while building the dialog propagates to the WebView.
        dialog.confirmListener = new JsResultListener(result, 3);
        dialog.cancelText = context.getString(R.string.ai);
        dialog.cancelListener = new JsResultListener(result, 2);
        dialog.show();
        return true;
    }

    /**
     * Forwards the request to the UI thread as task code 11, because the callback may arrive on
     * another thread.
     */
    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity)this.host.context).runOnUiThread(new DispatchTask(this, 11, request));
        tag();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewSetup setup = this.host;
        int current = setup.progress;
        // Near the end of a load, the bar is finished with a 100 ms animation. Example: progress
        // 96 with newProgress 50 animates 96 to 100.
        if(current >= 95 && newProgress >= 40) {
            setup.animateProgress(current, 100, 100);
        }

        // The bar is hidden once the page reaches 40%, before it is fully loaded.
        if(newProgress >= 40 && setup.progressBar.getVisibility() == View.VISIBLE) {
            setup.progressBar.setVisibility(View.GONE);
        }

        // The WebView is revealed at 60%, so pages hidden during setup become visible part-way
        // through loading.
        if(newProgress >= 60 && setup.webView.getVisibility() != View.VISIBLE) {
            setup.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tag();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewSetup setup = this.host;
        // The page title is shown only when the host has an activity, passed to showUrl as is.
        BrowserActivity activity = setup.activity;
        if(activity != null) {
            activity.showUrl(title);
        }

        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Posts event code 332341 on the ResultCallback bus and sets both BootApplication flags
        // before any full-screen handling, so they change even when full-screen is disabled.
        MessageEvent event = new MessageEvent(332341);
        ResultCallback.getInstance().post(event);
        BootApplication.enabled = true;
        BootApplication.loaded = true;
        WebViewSetup setup = this.host;
        Context context = setup.context;
        if(context instanceof BrowserActivity) {
            ((BrowserActivity)context).setFullScreen(true);
        }

        if(AppConfig.fullscreenDisabled) {
            // With full-screen disabled the request is declined at once, and the view is never
            // attached.
            callback.onCustomViewHidden();
        } else {
            setup.webView.setVisibility(View.GONE);
            // If a custom view is already showing, the new one is declined and the method returns
            // early, skipping the popup menu.
            if(setup.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            }

            // A View may have only one parent, so it is detached before being added to the decor
            // view.
            if(view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The view and its callback are stored so that onHideCustomView can remove the view
            // and notify the callback.
            setup.customView = view;
            ((ViewGroup)((Activity)context).getWindow().getDecorView()).addView(setup.customView, params);
            setup.customViewCallback = callback;
        }

        // Casts the context to BrowserActivity without a check, so this branch needs the host
        // context to be one. The popup is anchored at view dm and handed to PopupDismissTask.
        if(AppConfig.showPopupMenu) {
            BrowserActivity browserActivity = (BrowserActivity)context;
            PopupWindow popupMenu = browserActivity.popupMenu;
            popupMenu.showAsDropDown(browserActivity.findViewById(R.id.dm));
            (new PopupDismissTask(popupMenu)).start();
        }

        super.onShowCustomView(view, callback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        // Returning true keeps the chooser open on the app side; the stored multiFileCallback is
        // what later receives the selection.
        Context context = this.host.context;
        ((BrowserActivity)context).multiFileCallback = callback;
        ((BrowserActivity)context).showMenu();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
        // Older single-file chooser path; it stores its callback in a separate field from
        // onShowFileChooser.
        Context context = this.host.context;
        ((BrowserActivity)context).singleFileCallback = callback;
        ((BrowserActivity)context).showMenu();
        tag();
    }
}
