package app.color;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import app.browser.ui.BrowserActivity;

/** Colours the status bar, from the settings or from the page; keeps the page's text zoom. */
public final class ColorSampler {
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    // the status bar takes the colour of a pixel at the top of the page
    public static void sampleColor(BrowserActivity activity, int pixel) {
        setStatusBarColor(activity, pixel);
    }
}
