/*
 * An AlertDialog whose close() does nothing but dismiss it.
 */
package app.state;

import android.app.AlertDialog;
import android.content.Context;

public final class ManagedDialog extends AlertDialog {
    public ManagedDialog(Context context) {
        super(context);
    }

    public void close() {
        dismiss();
    }
}
