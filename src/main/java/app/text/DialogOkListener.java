/*
 * The activity and URL are fixed at construction and reused on each click.
 */
package app.text;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.browser.ui.BrowserActivity;

/** The notice's OK button: opens the notice's URL. */
public final class DialogOkListener implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    public final String url;

    public DialogOkListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An empty URL turns the click into a no-op, and no intent is built.
        if (url.isEmpty()) {
            return;
        }
        // When no app can handle the URL, startActivity throws and the click simply has no effect.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
