/*
 * Adds nothing to the platform WebView; the two constructors serve creation in code and inflation
 * from layout XML.
 */
package app.web.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The system browsing view. */
public class AppWebView extends WebView {
    public AppWebView(Context context) {
        super(context);
    }

    public AppWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
