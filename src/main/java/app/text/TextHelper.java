package app.text;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextHelper {
    private static final Pattern FILE_NAME = Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";\\]]+)");

    // keeps the file name that a download's Content-Disposition gives, for that URL
    public static void putParsedValue(String url, String contentDisposition) {
        Matcher matcher = FILE_NAME.matcher(contentDisposition);
        if (matcher.find()) {
            CacheStore.entries.put(url, Uri.decode(matcher.group(1).trim()));
        }
    }
}
