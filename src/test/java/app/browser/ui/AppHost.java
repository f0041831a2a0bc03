/*
 * Nothing is asserted: the test only reports, so it passes whenever launching and rendering do not
 * throw.
 */
package app.browser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import zhiyitong.app.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host: starts the app from its launcher intent (with -Durl=... as the intent's data), runs the
 * main looper through the launch page, prints what the screen shows and saves the window as target/screen.png.
 * Run: mvn -q test -Dtest=AppHost [-Durl=https://example.org/]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("zhiyitong.app");
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            intent.setData(Uri.parse(url));
        }
        // The class comes from the launch intent's component, so whichever activity the manifest
        // marks as launcher is built, not necessarily BrowserActivity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible, so the window is attached
        // and laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Advances the paused main looper's clock by four seconds, running every task posted with
        // a delay up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        System.out.println("address bar: " + ((TextView) activity.findViewById(R.id.dy)).getText());
        if (activity instanceof BrowserActivity) {
            System.out.println("page asked to load: " + AppTestBase.loadedUrl((BrowserActivity) activity));
        }
        // getShownDialogs also lists dialogs that were later dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                String text = dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage()
                        : dialog.getClass().getSimpleName();
                System.out.println("dialog up: " + text);
            }
        }
        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels, and the bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root when Maven runs
        // the test.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved: target/screen.png");
    }
}
