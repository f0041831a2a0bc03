package app.text;

import android.content.DialogInterface;

/** The notice's cancel button: closes the notice; a notice that may not be declined closes the app. */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public DialogCancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!cancelable) {
            System.exit(0);
        }
    }
}
