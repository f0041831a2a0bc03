package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Answers a page's alert or confirm on the system view: modes 1 and 3 confirm, 0 and 2 cancel. */
public final class ResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int mode;

    public ResultClickListener(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
