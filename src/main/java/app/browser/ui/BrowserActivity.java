/*
 * Runs the app's browser screen, which drives an X5 web view when currentView is an X5WebView and
 * the framework web view otherwise, and sends navigation, back presses, downloads and file-chooser
 * results to that view. onCreate reads AppConfig to set window flags, orientation, toolbars, the
 * notice, update and verification dialogs, and an optional launch page with a countdown. Static
 * helpers test URL prefixes and hand intent URLs or plain URLs to other apps. The web view side
 * stores file-upload callbacks in fields, and onActivityResult or cancelFileCallbacks completes
 * them and sets them back to null. Events from the ResultCallback bus arrive in message on the
 * main thread and load URLs or start a ticker.
 */
package app.browser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsIds;
import app.bus.OnEvent;
import app.bus.ResultCallback;
import app.color.ColorSampler;
import app.config.AppConfig;
import app.launch.OpenUrlTask;
import app.permission.PermissionHelper;
import app.share.ActionClickListener;
import app.share.ClickHandler;
import app.share.CountdownTicker;
import app.share.EnterKeyListener;
import app.share.MenuCancelListener;
import app.share.PromptDialog;
import app.share.ShareDialogListener;
import app.state.AlertBuilder;
import app.state.AlertParams;
import app.state.ManagedDialog;
import app.state.SplashHandler;
import app.task.DispatchTask;
import app.task.FocusChangeListener;
import app.task.TouchListener;
import app.task.UrlTextWatcher;
import app.text.CacheStore;
import app.text.DialogCancelListener;
import app.text.DialogOkListener;
import app.text.DownloadTask;
import app.text.MessageEvent;
import app.text.TextHelper;
import app.web.browser.view.AppWebView;
import app.web.browser.x5.X5WebView;
import app.webview.DialogNegativeListener;
import app.window.WindowUtil;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.ThreadMode;

import util.ToastUtil;

import zhiyitong.app.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Keeps both web view fields; updateNavButtons, loadUrl, onBackPressed, onKeyDown, onDestroy and
 * the file-result handlers check whether currentView is an X5WebView before picking which one to
 * call.
 */
public class BrowserActivity extends Activity {

    // ════════ 常量与静态字段 ════════
    public static long startTime = System.currentTimeMillis();
    /**
     * Two-element array that the static block below fills once.
     */
    public static final String[] decodedStrings;

    static {
        emptyString();
        noOp("",
                "");
        // The array is filled locally and assigned once at the end, because a static final field
        // must be assigned exactly once inside the initializer.
        String[] strings = new String[2];
        strings[0] = StringDecoder.decodeString(decodeBase64(""));
        emptyString();
        strings[1] = StringDecoder.decodeString(decodeBase64(""));
        decodedStrings = strings;
        emptyString();
    }

    // ════════ URL 与视图 ════════
    public URL pageUrl;
    public TextView titleView;
    public Button actionButton;
    public Button secondButton;
    public Button thirdButton;
    public View footerView;
    /**
     * Holds at most one storage-permission dialog; checkStoragePermission closes and drops the old
     * one before it creates a new one.
     */
    public ManagedDialog permissionDialog;
    /**
     * Self reference that onCreate sets. handleExit and setFullScreen call through it, so they
     * must not run before onCreate has assigned it.
     */
    public BrowserActivity activity;

    // ════════ 文件上传回调 ════════
    public ValueCallback singleFileCallback;
    /**
     * X5 file-chooser callback that takes a Uri array. In onActivityResult it is served before
     * singleFileCallback when both are pending.
     */
    public ValueCallback multiFileCallback;
    /**
     * Framework WebView callback, used only when currentView is not an X5WebView. It receives a
     * Uri array, or null on cancel.
     */
    public android.webkit.ValueCallback legacyFileCallback;

    /**
     * Alias for the launch page's skip view d3; onCreate shows or hides it according to
     * showSkipButton.
     */
    public TextView messageView;
    /**
     * Launch-page layout; onCreate makes it visible only when matchesDefault is false and ads are
     * enabled.
     */
    public FrameLayout errorLayout;
    public WebView webView;
    public FrameLayout placeholderLayout;
    public LinearLayout searchBar;
    public ViewGroup bottomBar;
    public PopupWindow popupMenu;
    /**
     * Uri handed to the pending callback on request code 11 with RESULT_OK, so it must be set
     * before that request is started.
     */
    public Uri cameraImageUri;
    /**
     * The active web view. When it is null, loadUrl returns early, onDestroy skips destroy, and a
     * back press goes straight to handleExit.
     */
    public ViewGroup currentView;
    /**
     * Used together with currentView: this field is the target whenever currentView is an
     * X5WebView, and systemWebView is the target otherwise.
     */
    public X5WebView x5WebView;
    public AppWebView systemWebView;
    public ImageButton backArrow;
    public ImageButton forwardArrow;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton menuButton;
    public ImageView logoView;
    public EditText urlInput;
    public final Handler mainHandler = BootApplication.mainHandler;
    /**
     * Starts empty. After loadHomeUrl it holds the chosen home URL with its appended query
     * parameter.
     */
    public String currentUrl;
    public ProgressBar progressBar;
    /**
     * Reset to false at the start of each checkStoragePermission; set from that check or from a
     * permission result with request code 1.
     */
    public boolean permissionGranted;
    /**
     * Gets message 1 ten milliseconds after onCreate wires the toolbar; onDestroy clears
     * everything still queued on it.
     */
    public final SplashHandler splashHandler;

    /**
     * Sets fields only; views and window settings wait for onCreate, because the window and layout
     * don't exist yet.
     */
    public BrowserActivity() {
        emptyString();
        currentUrl = "";
        progressBar = null;
        permissionGranted = false;
        splashHandler = new SplashHandler(this);
        emptyString();
    }

    // ════════ 工具方法 ════════

    public static boolean isAllowedScheme(BrowserActivity activity, String url) {
        emptyString();
        noOp("",
                "");
        // Returns true when the URL starts with any of four decoded prefixes, tested one after
        // another. A null url throws NullPointerException on the first startsWith.
        if (!url.startsWith(StringDecoder.decodeString(decodeBase64("")))) {
            emptyString();
            noOp("",
                    "");
            if (!url.startsWith(StringDecoder.decodeString(decodeBase64("")))) {
                emptyString();
                if (!url.startsWith(StringDecoder.decodeString(decodeBase64("")))) {
                    emptyString();
                    if (!url.startsWith(StringDecoder.decodeString(decodeBase64("")))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Parses an intent-scheme URI, adds the browsable category, clears the component and selector
     * so the target is found by resolution, and removes all four URI-grant flags so this intent
     * passes on no URI permissions. If no activity resolves, it falls back to a plain
     * action-plus-data intent built from the raw URL. Any exception, including one from
     * startActivity, is caught and logged.
     */
    public static void openIntentUrl(BrowserActivity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                emptyString();
                noOp("",
                        "");
                // Both branches build an intent with a decoded action and the raw URL as data; the
                // marker test only decides which decoded action is used.
                if (url.contains(StringDecoder.decodeString(decodeBase64("")))) {
                    emptyString();
                    String action = StringDecoder.decodeString(decodeBase64(""));
                    intent = new Intent(action);
                    intent.setData(Uri.parse(url));
                } else {
                    emptyString();
                    String action = StringDecoder.decodeString(decodeBase64(""));
                    Uri uri = Uri.parse(url);
                    intent = new Intent(action, uri);
                }
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            emptyString();
            noOp("==", "==");
            Log.e("==", e.getMessage());
        }
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    /**
     * Lists activities for a decoded action and category, then opens the URL in the first one
     * whose lower-cased label contains any of three decoded names, and returns right after
     * starting it. With no match it starts a chooser titled R.string.aj, but only if some activity
     * resolves the plain action-plus-URL intent; otherwise nothing happens.
     */
    public static void openInBrowserApp(BrowserActivity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        emptyString();
        String queryAction = StringDecoder.decodeString(decodeBase64(""));
        Intent intent = new Intent(queryAction, null);
        emptyString();
        noOp("",
                "");
        intent.addCategory(StringDecoder.decodeString(decodeBase64("")));
        // MATCH_DEFAULT_ONLY limits the results to activities that declare the default category,
        // the same set an implicit startActivity could reach.
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        emptyString();
        noOp("",
                "");
        String action = StringDecoder.decodeString(decodeBase64(""));
        if (activities != null && activities.size() > 0) {
            // 优先选择名称匹配的应用
            for (ResolveInfo info : activities) {
                // Locale.ROOT makes the lower-casing independent of the device locale, so the
                // contains checks behave the same in every language setting.
                String appName = pm.getApplicationLabel(info.activityInfo.applicationInfo).toString()
                        .toLowerCase(Locale.ROOT);
                emptyString();
                if (!appName.contains(StringDecoder.decodeString(decodeBase64("")))) {
                    emptyString();
                    if (!appName.contains(StringDecoder.decodeString(decodeBase64("")))) {
                        emptyString();
                        noOp("",
                                "");
                        if (!appName.contains(StringDecoder.decodeString(decodeBase64("")))) {
                            continue;
                        }
                    }
                }
                Intent browserIntent = new Intent();
                browserIntent.setAction(action);
                browserIntent.setData(Uri.parse(url));
                ActivityInfo activityInfo = info.activityInfo;
                // setClassName pins the exact activity that matched, so the system shows no
                // chooser for this launch.
                browserIntent.setClassName(activityInfo.packageName, activityInfo.name);
                activity.startActivity(browserIntent);
                emptyString();
                return;
            }
        }
        Intent fallbackIntent = new Intent();
        fallbackIntent.setAction(action);
        fallbackIntent.setData(Uri.parse(url));

        // 有可处理的应用时显示选择器
        if (fallbackIntent.resolveActivity(activity.getPackageManager()) != null) {
            // The chooser is started only after resolveActivity finds a handler, so startActivity
            // here does not throw ActivityNotFoundException when no app can open the URL.
            activity.startActivity(Intent.createChooser(fallbackIntent, activity.getString(R.string.aj)));
        }
        emptyString();
    }

    /**
     * Base64-decodes the key, takes element 1 of the split text, and then applies the replacements
     * below. If the decode or the indexing throws, the key itself is returned unchanged.
     */
    public static String decodeBase64(String key) {
        String part;
        try {
            SystemClock.elapsedRealtime();
            // Base64.DEFAULT accepts line breaks in the input; malformed input throws
            // IllegalArgumentException, which the catch below turns into returning the key.
            byte[] decodedBytes = Base64.decode(key, Base64.DEFAULT);
            Collections.emptyList();
            // Uses the platform default charset, which is UTF-8 on Android.
            String decodedString = new String(decodedBytes);
            emptyString();
            noOp("", "");
            // When the split gives fewer than two elements, the ArrayIndexOutOfBoundsException is
            // caught and the raw key is returned.
            part = decodedString.split("")[1];
        } catch (Exception e) {
            emptyString();
            return key;
        }
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        noOp("'", "'");
        // Backslash-escaped single quotes become plain quotes before the remaining replacements
        // run.
        String unescaped = part.replace("\\'", "'");
        emptyString();
        noOp("", "");
        emptyString();
        SystemClock.uptimeMillis();
        String withNewlines = unescaped.replace("", "\n");
        emptyString();
        noOp("", "");
        emptyString();
        String result = withNewlines.replace("", "");
        Collections.emptySet();
        emptyString();
        return result;
    }

    public static void noOp(String a, String b) {
    }

    // ════════ UI 方法 ════════

    public final void updateNavButtons() {
        if (currentView instanceof X5WebView) {
            // 更新回退和前进按钮透明度
            if (x5WebView.canGoBack()) backArrow.setAlpha(255);
            else backArrow.setAlpha(120);
            if (!x5WebView.canGoForward()) forwardArrow.setAlpha(120);
            else forwardArrow.setAlpha(255);
        } else {
            if (systemWebView.canGoBack()) backArrow.setAlpha(255);
            else backArrow.setAlpha(120);
            if (!systemWebView.canGoForward()) forwardArrow.setAlpha(120);
            else forwardArrow.setAlpha(255);
        }
        emptyString();
    }

    // ════════ 核心业务逻辑 ════════
    public final boolean checkStoragePermission() {
        permissionGranted = false;
        int sdkInt = Build.VERSION.SDK_INT;
        ManagedDialog dialog;
        if (sdkInt >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                permissionGranted = true;
            } else {
                // Closes any earlier dialog first, so only one permission dialog is on screen and
                // permissionDialog always refers to it.
                ManagedDialog oldDialog = permissionDialog;
                if (oldDialog != null) {
                    oldDialog.close();
                    permissionDialog = null;
                }
                AlertBuilder builder = new AlertBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.b6);
                builder.params.message = builder.params.context.getText(R.string.as);
                builder.params.positiveButtonText = builder.params.context.getText(R.string.ai);
                // On Android 11 and up the dialog has a positive action (mode 1) and a negative
                // action (mode 0); the mode number tells the shared ShareDialogListener what to
                // do.
                builder.params.positiveButtonListener = new ShareDialogListener(this, 1);
                builder.setNegativeAction(new ShareDialogListener(this, 0));
                dialog = builder.create();
                permissionDialog = dialog;
                dialog.show();
            }
        } else if (sdkInt <= Build.VERSION_CODES.M) {
            permissionGranted = true;
        } else {
            emptyString();
            noOp("",
                    "");
            if (PermissionHelper.checkPermission(this,
                    StringDecoder.decodeString(decodeBase64("")))
                    == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                ManagedDialog oldDialog = permissionDialog;
                if (oldDialog != null) {
                    oldDialog.close();
                    permissionDialog = null;
                }
                AlertBuilder builder = new AlertBuilder(this);
                builder.params.title = builder.params.context.getText(R.string.b6);
                builder.params.message = builder.params.context.getText(R.string.as);
                // The dialog for the middle API band has only a negative action, mode 2, and no
                // positive button.
                builder.setNegativeAction(new ShareDialogListener(this, 2));
                dialog = builder.create();
                permissionDialog = dialog;
                dialog.show();
            }
        }
        return permissionGranted;
    }

    /**
     * Does nothing when x5WebView is null or has no X5 extension. Otherwise it passes a Bundle of
     * two booleans and one int, under decoded keys, to invokeMiscMethod with a decoded method
     * name.
     */
    public final void applyX5Settings() {
        com.tencent.smtt.sdk.WebView view = this.x5WebView;
        if (view != null && view.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            bundle.putBoolean(StringDecoder.decodeString(decodeBase64("")),
                    true);
            emptyString();
            bundle.putBoolean(StringDecoder.decodeString(decodeBase64("")),
                    false);
            emptyString();
            noOp("",
                    "");
            bundle.putInt(StringDecoder.decodeString(decodeBase64("")),
                    2);
            IX5WebViewExtension extension = this.x5WebView.getX5WebViewExtension();
            emptyString();
            noOp("",
                    "");
            extension.invokeMiscMethod(StringDecoder.decodeString(decodeBase64("")),
                    bundle);
        }
        emptyString();
    }

    public final void handleExit() {
        // Without confirmExit, back presses work as a two-press exit. For example, presses at
        // t=10000 and t=11500 with startTime long past: the first gap is over 2000 ms, so the hint
        // toast shows and startTime becomes 10000; the second gap is 1500 ms, so the activity
        // finishes.
        if (!AppConfig.confirmExit) {
            // 两秒内再次按返回键退出
            if (System.currentTimeMillis() - startTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.b3), Toast.LENGTH_SHORT).show();
                startTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) ends the whole process right after finish, so no other part of
                // the app keeps running.
                System.exit(0);
            }
            emptyString();
            return;
        }

        // With confirmExit, a PromptDialog asks instead of exiting; ShareDialogListener modes 5
        // and 4 handle confirm and cancel.
        PromptDialog exitDialog = new PromptDialog(this);
        exitDialog.message = activity.getString(R.string.b6);
        exitDialog.htmlMessage = getString(R.string.an);
        exitDialog.confirmText = activity.getString(R.string.ak);
        exitDialog.confirmListener = new ShareDialogListener(this, 5);
        exitDialog.cancelText = getString(R.string.az);
        exitDialog.cancelListener = new ShareDialogListener(this, 4);
        exitDialog.show();
        emptyString();
    }

    public final void initSdkAndPermissions() {
        // Calls UMConfigure.init only when umengKey is non-empty. The key string is not passed in
        // this call.
        String umengKey = AppConfig.umengKey;
        emptyString();
        noOp("", "");
        if (!umengKey.equals("")) {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        // Runtime permissions are requested only when requestPermissionsOnStart is set and the API
        // level is above 21 (LOLLIPOP).
        if (AppConfig.requestPermissionsOnStart && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String permissionFlags = AppConfig.permissionFlags;
            emptyString();
            // Anything other than exactly four comma-separated parts, for example
            // "true,false,true", skips every group and requests nothing.
            String[] configParts = permissionFlags.split(",");
            List<String> permissionsToRequest = new ArrayList<>();
            boolean needCheck = false;

            // 配置为四个布尔值，分别控制四组权限
            if (configParts.length == 4) {
                boolean requestFirst = Boolean.parseBoolean(configParts[0]);
                boolean requestSecond = Boolean.parseBoolean(configParts[1]);
                boolean requestThird = Boolean.parseBoolean(configParts[2]);
                boolean requestFourth = Boolean.parseBoolean(configParts[3]);

                if (requestFirst) {
                    emptyString();
                    noOp("",
                            "");
                    String permission = StringDecoder.decodeString(decodeBase64(""));
                    int permissionCheck = PermissionHelper.checkPermission(this, permission);
                    emptyString();
                    String otherPermission = StringDecoder.decodeString(decodeBase64(""));
                    // needCheck becomes true when either permission of the first pair is missing.
                    // Every enabled group adds its permissions to the list even if they are
                    // already granted.
                    needCheck = !(permissionCheck == PackageManager.PERMISSION_GRANTED
                            && PermissionHelper.checkPermission(this, otherPermission) == PackageManager.PERMISSION_GRANTED);
                    permissionsToRequest.add(permission);
                    permissionsToRequest.add(otherPermission);
                }

                if (requestSecond) {
                    emptyString();
                    noOp("",
                            "");
                    String permission = StringDecoder.decodeString(decodeBase64(""));
                    // Later groups OR into needCheck, so one missing permission in any group
                    // triggers a single request for the whole list.
                    needCheck = needCheck
                            || PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    permissionsToRequest.add(permission);
                }

                if (requestThird) {
                    emptyString();
                    String permission = StringDecoder.decodeString(decodeBase64(""));
                    needCheck = needCheck
                            || PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    permissionsToRequest.add(permission);
                }

                if (requestFourth) {
                    emptyString();
                    noOp("",
                            "");
                    String permission = StringDecoder.decodeString(decodeBase64(""));
                    emptyString();
                    noOp("",
                            "");
                    String otherPermission = StringDecoder.decodeString(decodeBase64(""));
                    needCheck = needCheck
                            || PermissionHelper.checkPermission(this, otherPermission) != PackageManager.PERMISSION_GRANTED
                            || PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
                    permissionsToRequest.add(otherPermission);
                    permissionsToRequest.add(permission);
                }
            }

            if (needCheck) {
                PermissionHelper.requestPermissions(this, permissionsToRequest.toArray(new String[0]));
            }
        }
        emptyString();
    }

    /**
     * Must run after setContentView, because findViewById returns null before the layout exists
     * and setMax would then throw. A max of 100 matches the 0..100 page-load progress that web
     * views report; if drawable cm fails to load, the default look stays.
     */
    public final void initProgressBar() {
        progressBar = findViewById(R.id.dn);
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.cm));
        } catch (Exception ignored) {
        }
        emptyString();
    }

    /**
     * Returns false when downloads are disabled, when the GET response lacks a decoded header,
     * when that header contains a decoded marker, or on any exception. It returns true when the
     * URL has the special prefix or when OpenUrlTask is scheduled for it.
     */
    public final boolean handleDownload(Activity context, String url) {
        if (!AppConfig.downloadEnabled) {
            ToastUtil.showToast(context, context.getString(R.string.ax));
            return false;
        }
        emptyString();
        // URLs with the first decoded prefix never reach the network: a toast shows, and if the
        // URL also has the second prefix, a string that embeds the URL twice between decoded
        // pieces is posted to currentView through DispatchTask mode 7.
        if (url.startsWith(StringDecoder.decodeString(decodeBase64("")))) {
            ToastUtil.showToast(this, context.getString(R.string.bb));
            emptyString();
            if (url.startsWith(StringDecoder.decodeString(decodeBase64("")))) {
                emptyString();
                String prefix = StringDecoder.decodeString(decodeBase64(""));
                StringBuilder builder = new StringBuilder(prefix).append(url);
                emptyString();
                builder.append(StringDecoder.decodeString(decodeBase64(""))).append(url);
                emptyString();
                noOp("",
                        "");
                String body = builder.append(StringDecoder.decodeString(decodeBase64("")))
                        .toString();
                emptyString();
                String head = StringDecoder.decodeString(decodeBase64(""));
                String finalUrl = new StringBuilder(head).append(body).toString();
                // post queues the task on currentView's UI thread, so currentView must be non-null
                // when this branch runs.
                currentView.post(new DispatchTask(this, 7, finalUrl));
            }
            return true;
        }

        // 请求链接并检查响应头
        try {
            // getHeaderFields below performs the request synchronously, so this part expects to
            // run off the main thread; the thread check further down handles OpenUrlTask either
            // way.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            emptyString();
            conn.setRequestMethod("GET");
            Map<String, List<String>> headers = conn.getHeaderFields();
            emptyString();
            noOp("",
                    "");
            List<String> values = headers.get(StringDecoder.decodeString(decodeBase64("")));
            // With no values under the decoded header, the connection is closed and the method
            // returns false.
            if (values == null) {
                conn.disconnect();
                return false;
            }
            String valuesText = values.toString();
            emptyString();
            noOp("",
                    "");
            if (valuesText.contains(StringDecoder.decodeString(decodeBase64("")))) {
                conn.disconnect();
                return false;
            }
            emptyString();
            noOp("",
                    "");
            List<String> values2 = headers.get(StringDecoder.decodeString(decodeBase64("")));
            if (values2 != null) {
                // A second decoded header, when present, is stored through
                // TextHelper.putParsedValue under the URL in its List.toString form, for example
                // "[value]".
                TextHelper.putParsedValue(url, values2.toString());
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        OpenUrlTask openUrlTask = new OpenUrlTask(this, context, url, 3);
        // OpenUrlTask mode 3 runs inline when the current thread id equals
        // BootApplication.mainThreadId; otherwise it is posted to the main handler.
        if (BootApplication.mainThreadId == android.os.Process.myTid()) {
            openUrlTask.run();
        } else {
            BootApplication.mainHandler.post(openUrlTask);
        }
        return true;
    }

    public final void loadHomeUrl() {
        // Builds the home URL in three steps: pick one configured entry, add a separator and a
        // decoded parameter name, then add a ten-character device hash. A URL from the launching
        // intent, if present, is loaded instead, but currentUrl still keeps the built home URL.
        String homeUrl = this.currentUrl = AppConfig.homeUrl;
        emptyString();
        // 多个地址时随机选择一个
        if (homeUrl.contains(",")) {
            String[] urls = this.currentUrl.split(",");
            // nextInt(length) gives an index from 0 to length-1. split drops trailing empty
            // strings, so "a,b," chooses between two entries.
            this.currentUrl = urls[new Random().nextInt(urls.length)];
        }
        StringBuilder builder = new StringBuilder().append(this.currentUrl);
        String url = this.currentUrl;
        emptyString();
        String separator = "?";
        noOp("?", "?");
        if (url.contains("?")) {
            emptyString();
            separator = "&";
            noOp("&", "&");
        }
        builder.append(separator);
        emptyString();
        noOp("",
                "");
        builder.append(StringDecoder.decodeString(decodeBase64("")));
        ContentResolver contentResolver = getContentResolver();
        emptyString();
        noOp("",
                "");
        // A null secure setting is concatenated as the text "null", so the hash input is never
        // null.
        String deviceHash = Settings.Secure.getString(contentResolver,
                StringDecoder.decodeString(decodeBase64("")))
                + getPackageName() + Build.SERIAL;
        try {
            emptyString();
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] bytes = deviceHash.getBytes();
            byte[] hash = digest.digest(bytes);
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff reads each byte as 0..255, and values below 16 get a leading zero;
            // for example byte 0x0a becomes "0a", not "a", so every byte gives two hex digits.
            for (int index = 0; index < hash.length; index++) {
                String part = Integer.toHexString(hash[index] & 0xff);
                if (part.length() < 2) {
                    hex.append(0);
                }
                hex.append(part);
            }
            // Keeps the first 10 hex characters, which is 5 bytes. If getInstance throws,
            // deviceHash stays the unhashed concatenation and is appended as is.
            deviceHash = hex.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.currentUrl = builder.append(deviceHash).toString();
        // Shows the search bar and hides bottomBar once browsing starts.
        this.searchBar.setVisibility(View.VISIBLE);
        URL intentUrl = pageUrl;
        loadUrl(intentUrl == null ? this.currentUrl : intentUrl.toString());
        bottomBar.setVisibility(View.GONE);
        emptyString();
    }

    /**
     * Loads into the web view that matches currentView and then gives it focus. With no view
     * attached it returns quietly, and any exception from loading is swallowed.
     */
    public final void loadUrl(String url) {
        try {
            ViewGroup view = this.currentView;
            if (view == null) {
                emptyString();
                return;
            }
            if (view instanceof X5WebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            this.currentView.requestFocus();
        } catch (Exception ignored) {
        }
        emptyString();
    }

    // 处理文件选择结果
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 10000, using the multi callback for X5 and the legacy callback
        // otherwise. When a clip has several items all their Uris are collected, but a non-null
        // data string then replaces them with a single Uri. When the result is not OK or data is
        // null, the callback gets null. It is cleared afterwards so a later result can't reuse it.
        if (currentView instanceof X5WebView) {
            if (requestCode != 10000 || multiFileCallback == null) {
                emptyString();
                return;
            }
            Uri[] uris = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        ClipData.Item item = clipData.getItemAt(index);
                        uris[index] = item.getUri();
                    }
                }
                if (dataString != null) uris = new Uri[]{Uri.parse(dataString)};
            }
            multiFileCallback.onReceiveValue(uris);
            multiFileCallback = null;
        } else if (requestCode == 10000 && legacyFileCallback != null) {
            Uri[] uris = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int index = 0; index < clipData.getItemCount(); index++) {
                        ClipData.Item item = clipData.getItemAt(index);
                        uris[index] = item.getUri();
                    }
                }
                if (dataString != null) uris = new Uri[]{Uri.parse(dataString)};
            }
            legacyFileCallback.onReceiveValue(uris);
            legacyFileCallback = null;
        }
        emptyString();
    }

    public final void handleInputUrl(String url) {
        // Shows the text first, then tests four decoded markers in a fixed order and loads the
        // decoded URL tied to the first one found. If no marker matches, nothing is loaded.
        urlInput.setText(url);
        emptyString();
        if (!url.contains(StringDecoder.decodeString(decodeBase64("")))) {
            emptyString();
            if (!url.contains(StringDecoder.decodeString(decodeBase64("")))) {
                emptyString();
                noOp("",
                        "");
                if (!url.contains(StringDecoder.decodeString(decodeBase64("")))) {
                    emptyString();
                    noOp("",
                            "");
                    if (url.contains(StringDecoder.decodeString(decodeBase64("")))) {
                        emptyString();
                        loadUrl(StringDecoder.decodeString(decodeBase64("")));
                    }
                } else {
                    emptyString();
                    loadUrl(StringDecoder.decodeString(decodeBase64("")));
                }
            } else {
                emptyString();
                loadUrl(StringDecoder.decodeString(decodeBase64("")));
            }
        } else {
            emptyString();
            loadUrl(StringDecoder.decodeString(decodeBase64("")));
        }
        emptyString();
    }

    // ════════ 核心事件处理方法 ════════

    @OnEvent(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {
        // Runs on the main thread through the bus annotation. Code 33221 expects a String URL in
        // data; code 332341 starts a 1500 ms CountdownTicker with 500 ms steps in mode 1. Both
        // codes are tested separately, and any other code does nothing.
        int code = event.code;
        if (code == 33221) {
            loadUrl((String) event.data);
        }
        if (event.code == 332341) {
            new CountdownTicker(this, 1500L, 500L, 1).start();
        }
        emptyString();
    }

    public final void showMenu() {
        // Refreshes AppConfig before building the menu. The three items go to ShareDialogListener
        // mode 3, which receives the chosen index from 0 to 2, and dismissing the menu goes to
        // MenuCancelListener.
        AppConfig.refresh(this);
        String[] menuArray = {getString(R.string.ag), getString(R.string.at), getString(R.string.ae)};
        AlertBuilder dialogBuilder = new AlertBuilder(this);
        AlertParams params = dialogBuilder.params;
        params.items = menuArray;
        params.itemsListener = new ShareDialogListener(this, 3);
        params.onCancelListener = new MenuCancelListener(this);
        dialogBuilder.create().show();
        emptyString();
    }

    /**
     * First logs the request code, result code and data. On RESULT_OK with code 11, cameraImageUri
     * goes to the pending callback, with multi before single for X5. RESULT_CANCELED clears every
     * pending callback with null. Code 10000 then goes to the single X5 callback with
     * data.getData(), or to handleFileChooserResult for the multi and legacy callbacks.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        emptyString();
        String prefix = StringDecoder.decodeString(decodeBase64(""));
        StringBuilder builder = new StringBuilder(prefix).append(requestCode);
        emptyString();
        noOp("",
                "");
        builder.append(StringDecoder.decodeString(decodeBase64("")))
                .append(resultCode);
        emptyString();
        noOp("",
                "");
        String logText = builder.append(StringDecoder.decodeString(decodeBase64("")))
                .append(data).toString();
        emptyString();
        Log.e("==", logText);
        if (resultCode == RESULT_OK) {
            if (currentView instanceof X5WebView) {
                if (requestCode != 0 && requestCode == 11) {
                    ValueCallback multiCallback = this.multiFileCallback;
                    if (multiCallback != null) {
                        multiCallback.onReceiveValue(new Uri[]{cameraImageUri});
                        this.multiFileCallback = null;
                    } else {
                        ValueCallback singleCallback = this.singleFileCallback;
                        if (singleCallback != null) {
                            singleCallback.onReceiveValue(cameraImageUri);
                            this.singleFileCallback = null;
                        }
                    }
                }
            } else if (requestCode != 0 && requestCode == 11) {
                android.webkit.ValueCallback legacyCallback = this.legacyFileCallback;
                if (legacyCallback != null) {
                    legacyCallback.onReceiveValue(new Uri[]{cameraImageUri});
                    this.legacyFileCallback = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling clears all callbacks first, so on code 10000 the branch below finds them
            // null and returns early.
            cancelFileCallbacks();
        }
        if (requestCode == 10000) {
            if (currentView instanceof X5WebView) {
                if (this.singleFileCallback == null && this.multiFileCallback == null) {
                    emptyString();
                    return;
                }
                // The single X5 callback gets data.getData(), or null when the result is not OK or
                // no data came back.
                Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
                if (this.multiFileCallback == null) {
                    ValueCallback singleCallback = this.singleFileCallback;
                    if (singleCallback != null) {
                        singleCallback.onReceiveValue(uri);
                        this.singleFileCallback = null;
                    }
                } else {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            } else {
                if (this.legacyFileCallback == null) {
                    emptyString();
                    return;
                }
                if (this.legacyFileCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
        emptyString();
    }

    /**
     * Goes back in the active web view's history when it can. Otherwise it calls handleExit, which
     * is also where it ends up when no web view is attached.
     */
    @Override
    public final void onBackPressed() {
        ViewGroup view = this.currentView;
        if (view instanceof X5WebView) {
            if (view != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
            } else {
                handleExit();
            }
        } else if (view != null && systemWebView.canGoBack()) {
            systemWebView.goBack();
        } else {
            handleExit();
        }
        emptyString();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        emptyString();
    }

    // ════════ 核心生命周期方法 ════════
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // 全屏并适配刘海屏
        if (AppConfig.fullScreen) {
            int sdkInt = Build.VERSION.SDK_INT;
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations; the cutout
            // mode applied next needs API 28 (P).
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (sdkInt >= Build.VERSION_CODES.P) {
                WindowUtil.applyCutoutMode(params);
            }
            getWindow().setAttributes(params);
        }
        emptyString();
        noOp("", "");
        if (!"".equals(AppConfig.statusBarColor)) {
            // 设置状态栏颜色
            ColorSampler.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        emptyString();
        if (!"".equals(AppConfig.screenOrientation)) {
            emptyString();
            // A non-empty value equal to the decoded constant gives portrait; every other
            // non-empty value gives landscape.
            setRequestedOrientation(decodeBase64("").equals(AppConfig.screenOrientation)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch that reused an existing task; finishing
        // here skips all setup below for it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            emptyString();
            return;
        }

        Hashtable cacheHashtable = CacheStore.entries;
        emptyString();
        noOp("",
                "");
        // A missing CacheStore entry falls back to a decoded default. matchesDefault compares the
        // value with another decoded constant and decides whether SDK and permission setup runs.
        String cacheKey = StringDecoder.decodeString(decodeBase64(""));
        String cachedValue;
        if (cacheHashtable.containsKey(cacheKey)) {
            cachedValue = (String) cacheHashtable.get(cacheKey);
        } else {
            emptyString();
            noOp("", "");
            cachedValue = decodeBase64("");
        }
        emptyString();
        noOp("", "");
        boolean matchesDefault = cachedValue.equals(decodeBase64(""));

        // Without a launch page, matchesDefault is forced to true, so initSdkAndPermissions always
        // runs in that case.
        if (!AppConfig.showLaunchPage) {
            matchesDefault = true;
        }

        if (matchesDefault) {
            initSdkAndPermissions();
        }

        // Every findViewById below depends on this layout; lookups made before this line would
        // return null.
        setContentView(R.layout.aa);

        // 初始化弹出菜单
        View popupView = getLayoutInflater().inflate(R.layout.ae, null);
        popupMenu = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setOutsideTouchable(true);
        // The two popup entries use ClickHandler modes 3 and 6; the mode tells the shared handler
        // which action to run.
        popupView.findViewById(R.id.e5).setOnClickListener(new ClickHandler(this, 3));
        popupView.findViewById(R.id.e6).setOnClickListener(new ClickHandler(this, 6));

        // 注册事件总线
        ResultCallback eventBus = ResultCallback.getInstance();
        boolean registered;
        // containsKey is read while holding the bus instance's monitor. register is called only
        // when this activity is not already in subscribers.
        synchronized (eventBus) {
            registered = eventBus.subscribers.containsKey(this);
        }
        if (!registered) {
            ResultCallback.getInstance().register(this);
        }

        // 处理 Intent 数据
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // getData() is null for a plain launch, so the NullPointerException falls into the
                // generic catch and pageUrl stays null. A string such as "tel:1" throws
                // MalformedURLException instead, because URL knows no tel handler.
                String data = intent.getData().toString();
                pageUrl = new URL(data);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (Exception ignored) {
            }
        }

        // 启用硬件加速
        try {
            // Build.VERSION.SDK is the API level as a string; HONEYCOMB is 11.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ignored) {
        }

        // 初始化 UI 组件
        bottomBar = findViewById(R.id.d9);
        searchBar = findViewById(R.id.d8);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        backArrow = findViewById(R.id.cv);
        forwardArrow = findViewById(R.id.cy);
        refreshButton = findViewById(R.id.cx);
        homeButton = findViewById(R.id.cz);
        urlInput = findViewById(R.id.dy);
        menuButton = findViewById(R.id.d0);
        logoView = findViewById(R.id.cs);
        // Top and bottom bars follow the config here; setFullScreen later toggles these same two
        // views.
        findViewById(R.id.e2).setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.cu).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);

        // 绑定事件监听器
        backArrow.setOnClickListener(new ClickHandler(this, 4));
        forwardArrow.setOnClickListener(new ClickHandler(this, 5));
        urlInput.setOnKeyListener(new EnterKeyListener(this));
        menuButton.setOnClickListener(new ClickHandler(this, 7));
        urlInput.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        urlInput.addTextChangedListener(new UrlTextWatcher(this, 1));
        homeButton.setOnClickListener(new ClickHandler(this, 8));
        refreshButton.setOnClickListener(new ClickHandler(this, 9));
        logoView.setOnClickListener(new ClickHandler(this, 10));

        // Message 1 reaches splashHandler 10 ms later; onDestroy removes it if the activity is
        // destroyed first.
        splashHandler.sendEmptyMessageDelayed(1, 10L);

        // 公告对话框
        if (AppConfig.showNotice) {
            String message = AppConfig.noticeMessage;
            String url = AppConfig.noticeUrl;
            boolean canCancel = AppConfig.noticeCancelable;

            // setCancelable(false) on the builder already keeps back presses and outside touches
            // from closing the dialog. canCancel reaches only DialogCancelListener, and the check
            // below sets the same flag again.
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.b6))
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.ai), new DialogCancelListener(canCancel))
                    .setPositiveButton(getString(R.string.ak), new DialogOkListener(this, url))
                    .create();

            if (!canCancel) {
                dialog.setCancelable(false);
            }
            dialog.show();
        }

        // 检查更新
        if (AppConfig.checkUpdate) {
            String updateUrl = AppConfig.updateUrl;
            boolean isForce = AppConfig.forceUpdate;

            // Above API 21, if a decoded permission is missing, a request is made for it plus one
            // more decoded permission. The update thread starts whether or not the user grants
            // them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                emptyString();
                noOp("",
                        "");
                String permission = StringDecoder.decodeString(decodeBase64(""));
                if (PermissionHelper.checkPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    emptyString();
                    PermissionHelper.requestPermissions(this,
                            new String[]{StringDecoder.decodeString(decodeBase64("")),
                                    permission});
                }
            }
            DownloadTask task = new DownloadTask(this, updateUrl, isForce);
            // DownloadTask runs on its own thread, so its network work stays off the main thread.
            new Thread(task).start();
        }

        // The label lets the expired path break out and skip both the expiry toast and the
        // device-code checks.
        verify:
        {
            if (AppConfig.verifyEnabled) {
                String verifyUrl = AppConfig.verifyUrl;
                String verifyKey = AppConfig.verifyKey;
                int analyticsId = AnalyticsIds.defaultId;
                SharedPreferences settings = getPreferences(MODE_PRIVATE);
                emptyString();
                String expiryKey = StringDecoder.decodeString(decodeBase64(""));
                emptyString();

                // The stored expiry string must be in a form the Date(String) constructor parses;
                // any other text throws IllegalArgumentException out of onCreate.
                if (!settings.getString(expiryKey, "").equals("")) {
                    String expiry = getPreferences(MODE_PRIVATE).getString(expiryKey, "");
                    // 已过期时显示不可取消的对话框
                    if (new Date(expiry).compareTo(new Date()) <= 0) {
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        emptyString();
                        alert.setMessage(StringDecoder.decodeString(decodeBase64("")));
                        emptyString();
                        noOp("",
                                "");
                        alert.setTitle(StringDecoder.decodeString(decodeBase64("")));
                        alert.setCancelable(false);
                        DialogNegativeListener negativeListener = new DialogNegativeListener(this, verifyUrl, verifyKey);
                        emptyString();
                        noOp("",
                                "");
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                                StringDecoder.decodeString(decodeBase64("")),
                                negativeListener);
                        alert.show();
                        break verify;
                    }
                    emptyString();
                    noOp("",
                            "");
                    // When not yet expired, a long toast shows the expiry date formatted with a
                    // decoded SimpleDateFormat pattern in the default locale.
                    String toastPrefix = StringDecoder.decodeString(decodeBase64(""));
                    StringBuilder toastText = new StringBuilder(toastPrefix);
                    emptyString();
                    noOp("",
                            "");
                    String datePattern = StringDecoder.decodeString(decodeBase64(""));
                    DateFormat format = new SimpleDateFormat(datePattern);
                    String savedExpiry = getPreferences(MODE_PRIVATE).getString(expiryKey, "");
                    toastText.append(format.format(new Date(savedExpiry)));
                    emptyString();
                    Toast.makeText(this,
                            toastText.append(StringDecoder.decodeString(decodeBase64("")))
                                    .toString(), Toast.LENGTH_LONG).show();
                }

                SharedPreferences settingsCheck = getPreferences(MODE_PRIVATE);
                emptyString();
                noOp("",
                        "");
                // If the stored flag equals a decoded constant, the verify dialog shows only when
                // the saved device code differs from AppConfig.getDeviceCode. Any other flag value
                // always shows the dialog.
                String check = settingsCheck.getString(StringDecoder.decodeString(decodeBase64("")),
                        "");
                emptyString();
                noOp("", "");
                if (check.equals(decodeBase64(""))) {
                    SharedPreferences settingsDevice = getPreferences(MODE_PRIVATE);
                    emptyString();
                    noOp("",
                            "");
                    if (!settingsDevice.getString(StringDecoder.decodeString(decodeBase64("")),
                            "").equals(AppConfig.getDeviceCode(this))) {
                        AppConfig.showVerifyDialog(this, verifyUrl, verifyKey);
                    }
                } else {
                    AppConfig.showVerifyDialog(this, verifyUrl, verifyKey);
                }
            }
        }

        // bottomBar is visible only when the launch page is enabled; loadHomeUrl hides it again
        // when browsing starts.
        bottomBar.setVisibility(AppConfig.showLaunchPage ? View.VISIBLE : View.GONE);

        EditText editText = new EditText(this);
        editText.setOnTouchListener(new TouchListener(1, this));

        titleView = findViewById(R.id.dj);
        actionButton = findViewById(R.id.dh);
        secondButton = findViewById(R.id.dk);
        thirdButton = findViewById(R.id.di);
        footerView = findViewById(R.id.d7);

        // FLAG_SECURE is added again here; adding a flag that is already set changes nothing.
        if (!AppConfig.allowScreenshots) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (!AppConfig.showLaunchPage) {
            emptyString();
            return;
        }

        RelativeLayout launchLayout = findViewById(R.id.ds);
        ImageView launchImage = findViewById(R.id.dd);
        webView = findViewById(R.id.eb);

        errorLayout = findViewById(R.id.dc);
        TextView retryView = findViewById(R.id.e4);
        TextView otherView = findViewById(R.id.e3);

        placeholderLayout = findViewById(R.id.db);

        TextView skipView = findViewById(R.id.d3);
        messageView = skipView;
        // When the marker didn't match and ads are on, the skip view is hidden and errorLayout is
        // shown. Otherwise errorLayout is hidden, and with ads on, a second cache entry that
        // differs from its decoded constant relaunches this activity.
        if (!matchesDefault && AppConfig.showAd) {
            if (skipView != null) skipView.setVisibility(View.GONE);
            View layout = this.errorLayout;
            if (layout != null) layout.setVisibility(View.VISIBLE);
        } else {
            View layout = this.errorLayout;
            if (layout != null) layout.setVisibility(View.GONE);

            if (AppConfig.showAd) {
                Hashtable cacheHashtable2 = CacheStore.entries;
                emptyString();
                String cacheKey2 = StringDecoder.decodeString(decodeBase64(""));
                String cachedValue2;
                if (cacheHashtable2.containsKey(cacheKey2)) {
                    cachedValue2 = (String) cacheHashtable2.get(cacheKey2);
                } else {
                    emptyString();
                    cachedValue2 = decodeBase64("");
                }
                emptyString();
                if (!cachedValue2.equals(decodeBase64(""))) {
                    // startActivity followed by finish replaces this instance with a fresh one;
                    // the listener setup below still runs on the instance that is finishing.
                    startActivity(new Intent(this, BrowserActivity.class));
                    finish();
                }
            }
        }

        findViewById(R.id.e4).setOnClickListener(new ClickHandler(this, 11));
        findViewById(R.id.e3).setOnClickListener(new ClickHandler(this, 12));
        // ActionClickListener gets matchesDefault and mode 0 for the launch image, or mode 1 for
        // the skip view.
        findViewById(R.id.dd).setOnClickListener(new ActionClickListener(this, matchesDefault, 0));
        findViewById(R.id.d3).setOnClickListener(new ActionClickListener(this, matchesDefault, 1));
        findViewById(R.id.df).setOnClickListener(new ClickHandler(this, 13));
        findViewById(R.id.dg).setOnClickListener(new ClickHandler(this, 14));
        findViewById(R.id.cw).setOnClickListener(new ClickHandler(this, 0));

        // The skip view starts hidden. It and the 3000 ms countdown with 1000 ms steps start only
        // when ads are off or the marker matched.
        messageView.setVisibility(View.GONE);
        if (!AppConfig.showAd || matchesDefault) {
            messageView.setVisibility(AppConfig.showSkipButton ? View.VISIBLE : View.GONE);
            new CountdownTicker(this, 3000L, 1000L, 0).start();
        }
        emptyString();
    }

    /**
     * Stops splashHandler and event delivery first, then destroys the active web view, and calls
     * super last. removeCallbacksAndMessages(null) drops every pending message and runnable on
     * that handler.
     */
    @Override
    public final void onDestroy() {
        Handler handler = splashHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ResultCallback.getInstance().unregister(this);

        // 销毁 WebView
        ViewGroup view = this.currentView;
        if (view != null) {
            if (view instanceof X5WebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        super.onDestroy();
        emptyString();
    }

    /**
     * Acts only on the back key, and only while BootApplication.loaded is true; the flag is
     * cleared here, so later presses go straight to super until it is set again. It reapplies
     * orientation and setFullScreen(fullScreen) before any navigation. With backNavigates on, a
     * successful goBack returns true to consume the key; otherwise super's default back handling
     * runs.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);

        if (!BootApplication.loaded) return super.onKeyDown(keyCode, event);
        BootApplication.loaded = false;

        String screenOrientation = AppConfig.screenOrientation;
        emptyString();
        if (!"".equals(screenOrientation)) {
            String orientation = AppConfig.screenOrientation;
            emptyString();
            noOp("", "");
            setRequestedOrientation(decodeBase64("").equals(orientation)
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setFullScreen(AppConfig.fullScreen);

        if (!AppConfig.backNavigates) return super.onKeyDown(keyCode, event);

        ViewGroup view = this.currentView;
        if (view instanceof X5WebView) {
            if (view != null && x5WebView.canGoBack()) {
                x5WebView.goBack();
                // Build.VERSION.SDK is parsed as an integer; JELLY_BEAN is 16.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    updateNavButtons();
                }
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        if (view == null || !systemWebView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }

        systemWebView.goBack();

        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
            updateNavButtons();
        }
        return true;
    }

    @Override
    public final void onNewIntent(Intent data) {
        if (data != null) {
            if (currentView != null && data.getData() != null) {
                loadUrl(data.getData().toString());
            }
        }
        emptyString();
    }

    @Override
    public final void onPause() {
        super.onPause();
        emptyString();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        emptyString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        emptyString();
    }

    // 以空值结束所有待处理的文件回调
    public final void cancelFileCallbacks() {
        // Passing null tells the web view that the chooser ended with no selection. Each callback
        // is cleared right after, and only the callbacks for the active web view type are touched.
        if (currentView instanceof X5WebView) {
            ValueCallback multiCallback = this.multiFileCallback;
            if (multiCallback != null) {
                multiCallback.onReceiveValue(null);
                this.multiFileCallback = null;
            }
            ValueCallback singleCallback = this.singleFileCallback;
            if (singleCallback != null) {
                singleCallback.onReceiveValue(null);
                this.singleFileCallback = null;
            }
        } else {
            android.webkit.ValueCallback legacyCallback = this.legacyFileCallback;
            if (legacyCallback != null) {
                legacyCallback.onReceiveValue(null);
                this.legacyFileCallback = null;
            }
        }
        emptyString();
    }

    // 切换全屏状态并同步工具栏可见性
    public final void setFullScreen(boolean isSwitch) {
        // With isSwitch true, the top bar, bottom bar and progress bar dn are hidden and
        // FLAG_FULLSCREEN is set. With false they are shown and, because the mask in setFlags
        // turns value 0 into clearing the flag, FLAG_FULLSCREEN is cleared. Bars disabled in
        // config are never shown by this method.
        if (AppConfig.showTopBar) {
            findViewById(R.id.e2).setVisibility(!isSwitch ? View.VISIBLE : View.GONE);
        }
        if (AppConfig.showBottomBar) {
            findViewById(R.id.cu).setVisibility(!isSwitch ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.dn).setVisibility(!isSwitch ? View.VISIBLE : View.GONE);
        int flags = !isSwitch ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        emptyString();
    }

    // 地址栏显示页面的地址或标题
    public final void showUrl(String text) {
        // Only sets the visible text and loads nothing, unlike handleInputUrl.
        urlInput.setText(text);
    }

}
