/*
 * Holds what AlertBuilder.create() reads for one dialog. Every field but the context starts null,
 * and create() adds the positive button and item list only when their fields are set.
 */
package app.state;

import android.content.Context;
import android.content.DialogInterface;

/** What an AlertBuilder's dialog shows. */
public final class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener onCancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }
}
