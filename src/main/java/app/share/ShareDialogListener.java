/*
 * Answers the browser screen's dialogs, with the mode fixed when the listener is built. Permission
 * choices either open the all-files access settings or call PermissionHelper, whose answer comes
 * back under request code 1. The upload menu starts the camera or a file chooser for a result, or
 * gives the page nothing. The exit choice finishes the activity and ends the process, and every
 * other mode only dismisses the dialog.
 */
package app.share;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import app.browser.ui.BrowserActivity;
import app.permission.PermissionHelper;

import zhiyitong.app.R;

/**
 * The browser screen's dialogs: 0 1 2 the storage permission (0 opens the all-files access settings,
 * 2 asks for the permission, 1 closes), 3 the upload menu, 4 and 5 the exit dialog (keep open, close the app).
 */
public final class ShareDialogListener implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public ShareDialogListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserActivity host = activity;
        switch (mode) {
            case 0:
                // Opens this app's own entry in the settings, addressed by a "package:" URI.
                host.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + host.getPackageName())));
                return;
            case 2:
                PermissionHelper.requestPermissions(host, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return;
            case 3:
                chooseUpload(which);
                return;
            case 5:
                host.finish();
                // Ends the whole process after finishing the activity, so nothing else in the app
                // keeps running.
                System.exit(0);
                return;
            default:
                // Modes 1 and 4, and any unknown mode, only close the dialog.
                dialog.dismiss();
        }
    }

    // the upload menu: 0 takes a photo, 1 picks files, 2 gives the page nothing
    private void chooseUpload(int which) {
        BrowserActivity host = activity;
        if (which == 0) {
            // Without the camera permission the request is made and the page's callbacks are
            // cancelled at once, so the page is not left waiting; the user has to choose again
            // after granting.
            if (PermissionHelper.checkPermission(host, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.requestPermissions(host, new String[]{Manifest.permission.CAMERA});
                host.cancelFileCallbacks();
                return;
            }
            // An empty MediaStore image entry is made first, and its URI kept on the activity so
            // the result handler can find the photo the camera writes there.
            host.cameraImageUri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, host.cameraImageUri);
            // The result comes back to the activity's onActivityResult under request code 11.
            host.startActivityForResult(camera, 11);
        } else if (which == 1) {
            Intent files = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // Any MIME type, several files allowed; the result comes back under request code
            // 10000.
            host.startActivityForResult(Intent.createChooser(files, host.getString(R.string.at)), 10000);
        } else {
            host.cancelFileCallbacks();
        }
    }
}
