/*
 * Click listener for PromptDialog's buttons: mode 0 passes BUTTON_POSITIVE to the confirm
 * listener, any other mode BUTTON_NEGATIVE to the cancel listener.
 */
package app.share;

import android.content.DialogInterface;
import android.view.View;

/** PromptDialog's buttons: 0 confirm, 1 cancel; each calls its listener, then closes the dialog. */
public final class DialogButtonListener implements View.OnClickListener {
    public final PromptDialog dialog;
    public final int mode;

    public DialogButtonListener(PromptDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Either listener may be null; the dialog still closes.
        DialogInterface.OnClickListener listener = mode == 0 ? dialog.confirmListener : dialog.cancelListener;
        if (listener != null) {
            listener.onClick(dialog, mode == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        // Dismissed after the listener, so the listener still sees the dialog open.
        dialog.dismiss();
    }
}
