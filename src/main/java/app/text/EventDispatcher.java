package app.text;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the app's work off the main thread, one task after another. */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
