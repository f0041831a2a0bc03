package app.browser.ui;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.color.ColorSampler;
import app.config.AppConfig;
import app.web.browser.x5.X5WebView;

import static org.robolectric.Shadows.shadowOf;

/** Starts the browser screen as the launcher does, with the settings reset before each test. */
public abstract class AppTestBase {
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        for (Field field : AppConfig.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                try {
                    DEFAULTS.put(field, field.get(null));
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    protected ActivityController<BrowserActivity> controller;

    @Before
    public void resetSettings() throws IllegalAccessException {
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // the licence check stays on; the tests of other jobs run behind its dialog
        ColorSampler.textZoom = 100;
        BootApplication.loaded = false;
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected BrowserActivity launch() {
        return launch(null);
    }

    /** Starts the browser screen on the X5 view or on the system view, without the launch page. */
    protected BrowserActivity launchOn(boolean x5) {
        AppConfig.useX5 = x5;
        AppConfig.showLaunchPage = false;
        return launch();
    }

    protected BrowserActivity launch(String url) {
        Intent intent = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("zhiyitong.app");
        if (url != null) {
            intent.setData(android.net.Uri.parse(url));
        }
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        idle(Duration.ofMillis(20));
        return controller.get();
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The system WebView that shows the page: the X5 view's own, or the system view. */
    protected static WebView pageView(BrowserActivity activity) {
        return activity.currentView instanceof X5WebView
                ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    protected static String loadedUrl(BrowserActivity activity) {
        return shadowOf(pageView(activity)).getLastLoadedUrl();
    }

    /** Runs the code with System.exit trapped; answers whether it asked to exit. */
    @SuppressWarnings("removal")
    protected static boolean exits(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            code.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
