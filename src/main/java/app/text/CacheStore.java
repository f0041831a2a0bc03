package app.text;

import java.util.Hashtable;

/** App-wide values kept for the session, such as the file names that downloads announce. */
public final class CacheStore {
    public static final Hashtable entries = new Hashtable();
}
