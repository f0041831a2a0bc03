package app.browser.ui;

import android.app.Application;
import android.os.Handler;

import com.umeng.commonsdk.UMConfigure;

import app.config.AppConfig;

/** The application: keeps its instance, the main thread's handler and id, and two app-wide flags. */
public class BootApplication extends Application {
    public static BootApplication instance;
    public static Handler mainHandler;
    public static int mainThreadId;
    // set while a page shows its video in fullscreen; the back key clears it
    public static boolean loaded;
    public static boolean enabled;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(getMainLooper());
        mainThreadId = android.os.Process.myTid();
        if (!AppConfig.umengKey.equals("")) {
            UMConfigure.preInit(this, AppConfig.umengKey, "zhiyitong");
        }
    }
}
