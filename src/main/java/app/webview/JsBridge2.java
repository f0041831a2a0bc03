/*
 * Exposes methods that page JavaScript can call through the WebView: down saves a data URL to a
 * file on the UI thread, and getSource compares a string reported by the page with two
 * Base64-wrapped values to set the global BootApplication.enabled flag. decodeScript unwraps such
 * a value by Base64-decoding it, keeping the text after the first marker sequence, and then
 * unescaping quotes and newlines and dropping literal \r pairs; if any step fails it returns its
 * input unchanged.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import java.util.Collections;

import app.browser.ui.BrowserActivity;
import app.browser.ui.BootApplication;

/**
 * JavaScript 桥接类，注入到 WebView 中供页面脚本调用。
 */
public final class JsBridge2 {

    public final WebViewSetup setup;


    // -------- JS 回调接口 --------

    public static String emptyString(){
        return "w038ryu46s0zyv66c4xnwwhlxvq";
    }
    public static void noOp(String s, String s1){

    }

    /**
     * 从混淆后的字符串中提取内容。
     * 原理：Base64 解码 -> 分割特定字符 -> 处理转义符。
     */
    public static String decodeScript(String str) {
        String s;
        try {
            // 1. Base64 解码
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(data);
            emptyString();

            // 2. 按照特定特征字符分割字符串，取出第二部分
            Runtime.getRuntime();
            // Index 1 is the text between the first and second marker; if the marker is absent,
            // index 1 throws, the catch above handles it, and the raw input is returned.
            s = decoded.split("\u01d4\u016b\u010f")[1];
        } catch (Exception e) {
            // 解码失败时返回原字符串
            emptyString();
            return str;
        }

        // 3. 处理转义和格式化
        Runtime.getRuntime();
        emptyString();
        noOp("\\'", "\\'");
        emptyString();
        noOp("'", "'");
        // Each replace turns a two-character escape into its real form, so a backslash followed by
        // n becomes a newline, backslash-quote becomes a quote, and backslash-r pairs are deleted.
        s = s.replace("\\'", "'");
        VelocityTracker.obtain();
        emptyString();
        noOp("\\n", "\\n");
        emptyString();
        noOp("\n", "\n");
        s = s.replace("\\n", "\n");
        Thread.currentThread();
        emptyString();
        emptyString();
        Collections.emptyList();
        s = s.replace("\\r", "");
        System.nanoTime();
        emptyString();

        return s;
    }

    /**
     * Keeps the setup so that bridge calls can reach its context.
     */
    public JsBridge2(WebViewSetup setup) {
        this.setup = setup;
        emptyString();
    }

    @JavascriptInterface
    public void down(String src, String filename) {
        // The cast holds because WebViewSetup's constructor takes its context as a
        // BrowserActivity; the save task is posted to the UI thread because JavaScript interface
        // calls arrive on a background thread.
        Context context = setup.context;
        ((BrowserActivity) context).runOnUiThread(new DataUrlSaveTask(context, filename, src, 1));
        emptyString();
    }

    @JavascriptInterface
    public void getSource(String content) {
        emptyString();
        noOp("ZmPEj8eUxavEj3RydWXHlMWrxI9lw7nEkQ==", "ZmPEj8eUxavEj3RydWXHlMWrxI9lw7nEkQ==");
        String str = decodeScript("ZmPEj8eUxavEj3RydWXHlMWrxI9lw7nEkQ==");

        // When content matches the first decoded value, enabled becomes true. When it matches only
        // the second value, it becomes false, because str still differs from content. Any other
        // content leaves the flag unchanged.
        if (!str.equals(content)) {
            // 如果内容不匹配，再与另一个编码串比较
            emptyString();
            if (decodeScript("ZcO5xJHHlMWrxI9mYWxzZceUxavEj8eWw7zEkw==").equals(content)) {
                BootApplication.enabled = str.equals(content);
            }
        } else {
            // 如果内容相符，则启用全局状态
            BootApplication.enabled = str.equals(content);
        }
        emptyString();
    }

    @JavascriptInterface
    public void openImage(String img) {
        setup.getClass();
        emptyString();
    }
}
