package app.text;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import results.ResultValue;

/** Listeners registered by key, to which items are delivered, and the results waiting to be taken. */
public final class FragmentStore {
    public final HashMap<String, LinkedList<Consumer<FragmentItem>>> registry = new HashMap<>();
    private final ArrayDeque<ResultValue> results;

    public FragmentStore(int capacity) {
        this.results = new ArrayDeque<>(capacity);
    }

    public synchronized ResultValue poll() {
        return results.poll();
    }

    public static void deliver(LinkedList<Consumer<FragmentItem>> listeners, FragmentItem item) {
        for (Consumer<FragmentItem> listener : listeners) {
            listener.accept(item);
        }
    }
}
