/*
 * Mode 0 takes a File and a Context from the DispatchTask and starts a viewer for the file, with a
 * MIME type guessed from its extension.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import app.task.DispatchTask;

import util.ToastUtil;

/** The finished download's dialog: 0 opens the file, 1 closes the dialog. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int mode;

    public DialogClickListener(DispatchTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode != 0) {
            return;
        }
        File file = (File) task.target;
        Context context = (Context) task.payload;
        String name = file.getName();
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole name
        // is used. For example, report.pdf gives pdf.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            context.startActivity(open);
        } catch (RuntimeException e) {
            ToastUtil.showToast(context, e.toString());
        }
    }
}
