/*
 * handle passes each event straight to the single listener fixed at construction, on the calling
 * thread.
 */
package listeners;

import java.util.function.Consumer;

/** Hands events to its listener. */
public final class ListenerManager {
    public final Consumer<ListenerEvent> listener;

    public ListenerManager(Consumer<ListenerEvent> listener) {
        this.listener = listener;
    }

    public void handle(ListenerEvent event) {
        listener.accept(event);
    }
}
