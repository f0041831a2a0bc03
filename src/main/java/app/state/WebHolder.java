package app.state;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser.ui.BrowserActivity;
import app.task.DispatchTask;
import app.text.EventDispatcher;

/** The X5 view's download listener: the URL is checked off the main thread. */
public final class WebHolder implements DownloadListener {
    public final BrowserActivity browser;

    public WebHolder(BrowserActivity browser) {
        this.browser = browser;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        EventDispatcher.getInstance().post(new DispatchTask(this, 8, url));
    }
}
