package app.analytics;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class AnalyticsIds {
    public static int defaultId;

    // tells the media store about a file the app has saved
    public static void notifyFileSaved(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
