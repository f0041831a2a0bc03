/*
 * Checks that BrowserActivity2 loads a page, sets over-scroll and a translucent window, and
 * registers an X5ExtensionBridge whose host is the activity. Its four button callbacks run without
 * error and without showing any toast.
 */
package app.browser.ui;

import android.graphics.PixelFormat;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.share.X5ExtensionBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest {
    @Test
    public void x5ScreenLoadsItsPageAndRegistersTheBridge() {
        BrowserActivity2 activity = Robolectric.buildActivity(BrowserActivity2.class).setup().get();
        // getView returns the Android WebView inside the X5 view, which is what the shadow
        // inspects.
        WebView page = (WebView) activity.webView.getView();
        assertFalse(shadowOf(page).getLastLoadedUrl().isEmpty());
        assertEquals(View.OVER_SCROLL_ALWAYS, page.getOverScrollMode());
        assertEquals(PixelFormat.TRANSLUCENT, activity.getWindow().getAttributes().format);

        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(page), "javascriptInterfaces");
        // Takes the first registered interface, and the cast fails if it is not the bridge.
        X5ExtensionBridge bridge = (X5ExtensionBridge) bridges.values().iterator().next();
        assertSame(activity, bridge.host);
        // without an X5 core the four calls stop at the code's own guard
        assertNull(activity.webView.getX5WebViewExtension());
        bridge.onCustomButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onPageVideoClicked();
        bridge.onX5ButtonClicked();
        // No toast at all confirms each call returned before doing anything visible.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
