/*
 * Reads the file's leading bytes to guess its MIME type, then maps that type to an extension.
 */
package files;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Tells a file's type from its first bytes. */
public final class FileExtensionHelper {
    public FileExtensionHelper(Context context) {
    }

    public static String getExtension(File file) throws IOException {
        // The stream is buffered because guessContentTypeFromStream needs mark and reset; a stream
        // without them yields no type.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String type = URLConnection.guessContentTypeFromStream(in);
            String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            // For example, a PNG header gives image/png and then png; an unrecognised type gives
            // bin.
            return extension == null ? "bin" : extension;
        }
    }
}
