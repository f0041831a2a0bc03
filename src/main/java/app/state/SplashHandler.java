package app.state;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import app.browser.ui.BrowserActivity;
import app.config.AppConfig;
import app.share.DownloadStartListener;
import app.share.HostWebViewClient;
import app.share.PageWebClient;
import app.web.browser.view.AppWebView;
import app.web.browser.x5.X5WebView;
import app.webview.BrowserView;
import app.webview.WebViewSetup;

import zhiyitong.app.R;

/** Builds the browsing view just after the screen starts (1), and runs after each page has finished (0). */
public final class SplashHandler extends Handler {
    public final BrowserActivity activity;

    public SplashHandler(BrowserActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        BrowserActivity host = activity;
        if (msg.what == 0) {
            host.applyX5Settings();
            return;
        }
        if (msg.what != 1) {
            return;
        }
        host.initProgressBar();
        if (AppConfig.useX5) {
            X5WebView view = new X5WebView(host);
            new WebViewSetup(host, view, host.progressBar, host);
            // the screen's own client takes over from the setup's: links, page scripts, toolbar and status bar
            view.setWebViewClient(new HostWebViewClient(0, host));
            view.setDownloadListener(new WebHolder(host));
            // the page's top pixel colours the status bar
            view.setDrawingCacheEnabled(true);
            host.x5WebView = view;
            host.currentView = view;
        } else {
            AppWebView view = new AppWebView(host);
            new BrowserView(host, view, host.progressBar, host);
            // as on the X5 view, the screen's own client takes over from the setup's
            view.setWebViewClient(new PageWebClient(0, host));
            view.setDownloadListener(new DownloadStartListener(host));
            host.systemWebView = view;
            host.currentView = view;
        }
        FrameLayout placeholder = host.findViewById(R.id.db);
        placeholder.addView(host.currentView, new FrameLayout.LayoutParams(-1, -1));
        if (!AppConfig.showLaunchPage) {
            host.loadHomeUrl();
        }
    }
}
