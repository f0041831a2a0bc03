/*
 * Runs one of thirteen numbered kinds of deferred work, chosen by the integer kind and applied to
 * the untyped target and payload fixed at construction. Callers post an instance, for example to a
 * main-thread handler, and run() casts target and payload to the types that kind expects, so a
 * mismatched pairing fails with a ClassCastException when it runs. The work covers showing a popup
 * after its menu changes, tracking or unregistering lifecycle callbacks, invoking a cached
 * reflective method, delivering fragment items and listener events, handing a result to a
 * callback, loading or downloading URLs, answering web permission requests and announcing a saved
 * file. Strings that are logged, shown or matched come from decodeText and are then passed through
 * StringDecoder.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import app.browser.ui.BrowserActivity;
import app.browser.ui.StringDecoder;

import compat.LifecycleCallbacks;
import compat.ReflectCache;

import dialogs.DialogClickListener;

import listeners.ListenerEvent;
import listeners.ListenerHolder;
import listeners.ListenerManager;

import menu.PopupInfo;

import results.ResultCallback;
import results.ResultValue;

import app.share.DownloadStartListener;

import app.permission.PermissionHelper;

import app.text.FragmentItem;
import app.text.FragmentStore;

import app.state.AlertBuilder;
import app.state.WebHolder;

import util.ToastUtil;

import app.webview.BrowserChromeClient;
import app.webview.WebChromeClientImpl;

import zhiyitong.app.R;

/** Runnable whose work is selected by {@link #kind}. */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(). Values 0 through 12 have their own branches, and any other
     * value shows a long toast that uses target as the text and payload as the Context.
     */
    public final int kind;

    /**
     * What target and payload hold depends on kind. Each branch of run() casts them to the types
     * it needs.
     */
    public final Object target;
    public final Object payload;

    public static String emptyString() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    /**
     * Base64-decodes the text with DEFAULT flags and builds a String from the bytes with the
     * platform charset. It splits that string, keeps the element at index 1, turns each escaped
     * quote (backslash then quote) into a plain single quote and applies two further replace
     * passes. Any exception, such as malformed Base64 or a split that yields fewer than two
     * elements, makes it return the argument unchanged, so callers never see an exception from
     * here.
     */
    public static String decodeText(String text) {
        try {
            Thread.currentThread();
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            Locale.getDefault();
            String raw = new String(data);
            emptyString();
            ignore("", "");
            String[] parts = raw.split("");
            Collections.emptySet();
            String value = parts[1];
            Looper.getMainLooper();
            emptyString();
            ignore("\\'", "\\'");
            String unescaped = value.replace("\\'", "'");
            Collections.emptySet();
            emptyString();
            ignore("", "");
            emptyString();
            ignore("\n", "\n");
            String lineBreaks = unescaped.replace(emptyString(), "\n");
            ViewConfiguration.getLongPressTimeout();
            emptyString();
            ignore("", "");
            emptyString();
            Thread.yield();
            String clean = lineBreaks.replace(emptyString(), emptyString());
            emptyString();
            return clean;
        }
        catch (Exception ex) {
            emptyString();
            return text;
        }
    }

    /**
     * Assigns the same three fields as the payload-first overload below. Only the parameter order
     * differs, so callers must match the argument order to the overload they call.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        emptyString();
    }

    public DispatchTask(Object payload, Object target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        emptyString();
    }

    /**
     * Builds a kind 6 task. The callback becomes the target, and a new FragmentStore constructed
     * with 10 becomes the payload, which run() later polls for exactly one ResultValue.
     */
    public DispatchTask(ResultCallback callback) {
        this.kind = 6;
        this.target = callback;
        this.payload = new FragmentStore(10);
        emptyString();
    }

    @Override
    public final void run() {
        // Only kinds 10 and 11 use this. Each assigns it inside its permission condition before
        // checking it for null.
        Context appContext;
        switch (this.kind) {
            case 0:
                // Kind 0 takes a PopupState as target and the ButtonState to show as payload. The
                // menu callback is told about the change first, and the popup is considered only
                // when the menu view is attached, that is when it has a window token.
                PopupState popupState = (PopupState) this.target;
                PopupInfo popupInfo = popupState.menu;
                if (popupInfo != null && popupInfo.callback != null) {
                    popupInfo.callback.onChanged(popupInfo);
                }
                if (popupState.menuView != null && ((View) popupState.menuView).getWindowToken() != null) {
                    ButtonState buttonState = (ButtonState) this.payload;
                    boolean shown;
                    // A button that is already showing counts as shown. Otherwise it is shown at
                    // offset 0,0 only if it has an anchor, and without one nothing is recorded in
                    // shownPopup.
                    if (buttonState.isShowing()) {
                        shown = true;
                    } else if (buttonState.anchor != null) {
                        buttonState.show(0, 0, false, false);
                        shown = true;
                    } else {
                        shown = false;
                    }
                    if (shown) {
                        popupState.shownPopup = buttonState;
                    }
                }
                // This is cleared on every path, whether or not a popup was shown, so the state no
                // longer holds this task once it has run.
                popupState.pendingTask = null;
                emptyString();
                return;
            case 1:
                ((LifecycleCallbacks) this.payload).currentActivity = this.target;
                emptyString();
                return;
            case 2:
                // Kind 2 is the reverse of registration: it removes the target callbacks from the
                // Application held in the payload.
                Application application = (Application) this.payload;
                LifecycleCallbacks lifecycleCallbacks = (LifecycleCallbacks) this.target;
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                emptyString();
                return;
            case 3:
                try {
                    // Kind 3 invokes a cached reflective method on the payload with the target and
                    // false. When the extended method is cached, it adds a third decoded string
                    // argument. Otherwise it falls back to the two-argument base method.
                    Method method = ReflectCache.extendedMethod;
                    Object argument = this.target;
                    Object receiver = this.payload;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = argument;
                        args[1] = Boolean.valueOf(false);
                        emptyString();
                        args[2] = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                        method.invoke(receiver, args);
                    } else {
                        ReflectCache.baseMethod.invoke(receiver, argument, Boolean.valueOf(false));
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with the
                    // decoded prefix is rethrown. Other runtime exceptions are swallowed without
                    // logging, while checked failures from reflection, such as
                    // InvocationTargetException, reach the Throwable handler and are logged with
                    // their stack trace.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        emptyString();
                        ignore("", "");
                        if (message.startsWith(StringDecoder.decodeString(DispatchTask.decodeText(emptyString()))))
                            throw e;
                    }
                } catch (Throwable error) {
                    emptyString();
                    ignore("" , "");
                    String tag = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                    emptyString();
                    Log.e(tag, StringDecoder.decodeString(DispatchTask.decodeText(emptyString())), error);
                }
                emptyString();
                return;
            case 4:
                // Kind 4 takes the FragmentStore as target and the item as payload. A null item
                // throws IllegalArgumentException before any lookup happens.
                FragmentStore fragmentStore = (FragmentStore) this.target;
                FragmentItem item = (FragmentItem) this.payload;
                if (item == null) {
                    fragmentStore.getClass();
                    emptyString();
                    throw new IllegalArgumentException(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())));
                }
                emptyString();
                String key = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                // On a miss, the lookup is repeated inside a block locked on the interned key.
                // Interning gives every equal key string one shared lock object, so the second
                // read waits for any other holder of that lock. If the key is still absent, the
                // item is dropped without an error.
                LinkedList linkedList = fragmentStore.registry.get(key);
                if (linkedList == null) {
                    synchronized (key.intern()) {
                        linkedList = fragmentStore.registry.get(key);
                    }
                }
                if (linkedList != null) {
                    FragmentStore.deliver(linkedList, item);
                }
                emptyString();
                return;
            case 5:
                // Kind 5 hands the event to the owner's manager first and only then removes the
                // event id from the holder's pending collection. The id therefore stays pending
                // while the manager handles the event.
                ListenerHolder listenerHolder = (ListenerHolder) this.target;
                ListenerManager listenerManager = listenerHolder.owner.manager;
                ListenerEvent listenerEvent = (ListenerEvent) this.payload;
                listenerManager.handle(listenerEvent);
                listenerHolder.pending.remove(Integer.valueOf(listenerEvent.id));
                emptyString();
                return;
            case 6:
                // Kind 6 takes exactly one value per run. An empty store throws
                // IllegalStateException instead of passing null to the callback.
                ResultValue resultValue = ((FragmentStore) this.payload).poll();
                if (resultValue == null) {
                    emptyString();
                    throw new IllegalStateException(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())));
                }
                ((ResultCallback) this.target).onResult(resultValue);
                emptyString();
                return;
            case 7:
                ((BrowserActivity) this.target).loadUrl((String) this.payload);
                emptyString();
                return;
            case 8:
                // Kind 8 first offers the URL to handleDownload. If that returns false, it does
                // not open the URL here; it posts a ViewUrlTask of kind 10 that wraps this task to
                // the browser's main handler.
                WebHolder webHolder = (WebHolder) this.target;
                BrowserActivity browserActivity = webHolder.browser;
                if (!browserActivity.handleDownload(browserActivity.activity, (String) this.payload)) {
                    webHolder.browser.mainHandler.post(new ViewUrlTask(10, this));
                }
                emptyString();
                return;
            case 9:
                // Kind 9 does the same as kind 8, but reaches the browser through a
                // DownloadStartListener and posts a ViewUrlTask of kind 11.
                DownloadStartListener downloadStartListener = (DownloadStartListener) this.target;
                BrowserActivity browserActivity2 = downloadStartListener.host;
                if (!browserActivity2.handleDownload(browserActivity2.activity, (String) this.payload)) {
                    downloadStartListener.host.mainHandler.post(new ViewUrlTask(11, this));
                }
                emptyString();
                return;
            case 10:
                // Kind 10 answers a platform WebView PermissionRequest. Each requested resource is
                // checked against four decoded substrings, and any match overwrites requested, so
                // the last match over all resources wins. For example, if the first resource
                // matches the first check and the second resource matches the third check,
                // requested ends up as the value from the third check.
                WebChromeClientImpl webChromeClientImpl = (WebChromeClientImpl) this.target;
                PermissionRequest permissionRequest = (PermissionRequest) this.payload;
                String[] resources = permissionRequest.getResources();
                webChromeClientImpl.getClass();
                String requested = "";
                int length = resources.length;
                emptyString();
                ignore("", "");
                for (int index = 0; index < length; index++) {
                    String resource = resources[index];
                    emptyString();
                    if (resource.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                        emptyString();
                        ignore("", "");
                        requested = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                    } else {
                        emptyString();
                        if (resource.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                            emptyString();
                            ignore("", "");
                            requested = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                        }
                    }
                    emptyString();
                    ignore("", "");
                    if (resource.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                        emptyString();
                        requested = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                    } else {
                        emptyString();
                        if (resource.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                            emptyString();
                            requested = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                        }
                    }
                }
                // Granting is the default. The request is denied only when a permission name was
                // matched, the host context is non-null, the device runs API 23 or newer and the
                // permission is not yet granted. In that case the context must be an Activity for
                // the cast below, the system prompt is started, a toast is shown and the web
                // request is denied at once rather than waiting for the user's answer.
                Boolean result = Boolean.TRUE;
                if (!"".equals(requested) && (appContext = webChromeClientImpl.host.context) != null) {
                    String[] permissions = new String[]{requested};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isMissing = false;
                        // This loop is written for several permissions, but the array here only
                        // ever holds the single matched name.
                        for (String permission : permissions) {
                            if (PermissionHelper.checkPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                                isMissing = true;
                                break;
                            }
                        }
                        if (isMissing) {
                            PermissionHelper.requestPermissions((Activity) appContext, permissions);
                            result = Boolean.FALSE;
                        }
                    }
                    if (!result) {
                        Context context = webChromeClientImpl.host.context;
                        emptyString();
                        ToastUtil.showToast(context, StringDecoder.decodeString(DispatchTask.decodeText(emptyString())));
                    }
                }
                if (result) {
                    // The grant passes back every resource the page asked for, not just the one
                    // whose permission was checked.
                    permissionRequest.grant(permissionRequest.getResources());
                } else {
                    permissionRequest.deny();
                }
                emptyString();
                return;
            case 11:
                // Kind 11 repeats the kind 10 logic for the external web engine's
                // PermissionRequest type. It uses the BrowserChromeClient host's context, and the
                // same last-match-wins rule and deny-on-missing-permission rule apply.
                BrowserChromeClient browserChromeClient = (BrowserChromeClient) this.target;
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest2 = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] permissionResources = permissionRequest2.getResources();
                browserChromeClient.getClass();
                String requested2 = "";
                int length2 = permissionResources.length;
                emptyString();
                ignore("", "");
                for (int index2 = 0; index2 < length2; index2++) {
                    String resource2 = permissionResources[index2];
                    emptyString();
                    ignore("", "");
                    if (resource2.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                        emptyString();
                        ignore("", "");
                        requested2 = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                    } else {
                        emptyString();
                        if (resource2.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                            emptyString();
                            ignore("","");
                            requested2 = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                        }
                    }
                    emptyString();
                    if (resource2.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                        emptyString();
                        ignore("", "");
                        requested2 = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                    } else {
                        emptyString();
                        if (resource2.contains(StringDecoder.decodeString(DispatchTask.decodeText(emptyString())))) {
                            emptyString();
                            ignore("", "");
                            requested2 = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                        }
                    }
                }
                Boolean result2 = Boolean.TRUE;
                if (!"".equals(requested2) && (appContext = browserChromeClient.host.context) != null) {
                    String[] permissions2 = new String[]{requested2};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean isMissing2 = false;
                        for (String permission2 : permissions2) {
                            if (PermissionHelper.checkPermission(appContext, permission2) != PackageManager.PERMISSION_GRANTED) {
                                isMissing2 = true;
                                break;
                            }
                        }
                        if (isMissing2) {
                            PermissionHelper.requestPermissions((Activity) appContext, permissions2);
                            result2 = Boolean.FALSE;
                        }
                    }
                    if (!result2) {
                        Context context2 = browserChromeClient.host.context;
                        emptyString();
                        ignore("", "");
                        ToastUtil.showToast(context2, StringDecoder.decodeString(DispatchTask.decodeText(emptyString())));
                    }
                }
                if (result2) {
                    permissionRequest2.grant(permissionRequest2.getResources());
                } else {
                    permissionRequest2.deny();
                }
                emptyString();
                return;
            case 12:
                Context context3 = (Context) this.payload;
                File file = (File) this.target;
                // Kind 12 parses the file's absolute path directly as a Uri, so the Uri has no
                // scheme. It then broadcasts that Uri with a decoded action before showing the
                // dialog.
                Uri fileUri = Uri.parse(file.getAbsolutePath());
                emptyString();
                String downloadAction = StringDecoder.decodeString(DispatchTask.decodeText(emptyString()));
                context3.sendBroadcast(new Intent(downloadAction, fileUri));
                AlertBuilder alertBuilder = new AlertBuilder(context3);
                alertBuilder.params.title = alertBuilder.params.context.getText(R.string.b6);
                // The file is formatted with its toString, which gives its path, into the resource
                // string's format placeholder.
                alertBuilder.params.message = String.format(context3.getString(R.string.ap), file);
                alertBuilder.params.positiveButtonText = alertBuilder.params.context.getText(R.string.ai);
                // Both buttons get a DialogClickListener bound to this task. The positive button
                // uses code 1 and the negative button uses code 0, so the listener can tell which
                // button was pressed.
                alertBuilder.params.positiveButtonListener = new DialogClickListener(this, 1);
                alertBuilder.setNegativeAction(new DialogClickListener(this, 0));
                Dialog dialog = alertBuilder.create();
                // Because the dialog cannot be cancelled, it closes only through one of its two
                // buttons and never without a DialogClickListener firing.
                dialog.setCancelable(false);
                dialog.show();
                emptyString();
                return;
            default:
                // Any kind outside 0 to 12 falls through to here. The payload must be a Context
                // and the target a String, or the casts throw.
                Toast.makeText((Context) this.payload, (String) this.target, Toast.LENGTH_LONG).show();
                emptyString();
                return;
        }
    }
}
