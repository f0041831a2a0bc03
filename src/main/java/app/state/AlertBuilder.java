/*
 * Turns the values gathered in AlertParams into a ManagedDialog. Title, message and cancel
 * listener are always copied; the positive button and the item list are added only when their
 * params are set. The negative button is added only when setNegativeAction() was called, always
 * labelled with the platform's OK text.
 */
package app.state;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Builds a dialog from its params: title, message, a positive button, a negative action and a list of items. */
public final class AlertBuilder {
    public final AlertParams params;
    public DialogInterface.OnClickListener negativeListener;

    public AlertBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    // the negative button, labelled OK, carries the dialog's action
    public void setNegativeAction(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public ManagedDialog create() {
        AlertParams p = params;
        ManagedDialog dialog = new ManagedDialog(p.context);
        dialog.setTitle(p.title);
        dialog.setMessage(p.message);
        // The positive button is added only when it has text; its listener may be null.
        if (p.positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (negativeListener != null) {
            // Labelled with the platform's OK string whatever the action does.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.context.getText(android.R.string.ok), negativeListener);
        }
        if (p.items != null) {
            ListView list = new ListView(p.context);
            list.setAdapter(new ArrayAdapter<>(p.context, android.R.layout.simple_list_item_1, p.items));
            // When items are set, itemsListener must be set too, since it is called without a null
            // check.
            list.setOnItemClickListener((parent, view, position, id) -> {
                // The dialog closes before the listener runs, so the listener may open another
                // dialog.
                dialog.dismiss();
                p.itemsListener.onClick(dialog, position);
            });
            dialog.setView(list);
        }
        // A null cancel listener means cancelling just closes the dialog.
        dialog.setOnCancelListener(p.onCancelListener);
        return dialog;
    }
}
