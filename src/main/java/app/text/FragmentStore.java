package app.text;

import androidx.fragment.app.u_2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.Consumer;

import results.ResultValue;

/** Listeners registered by key, to which items are delivered, and the results waiting to be taken. */
public final class FragmentStore {
    public final HashMap<String, LinkedList<Consumer<u_2>>> registry = new HashMap<>();
    private final ArrayDeque<ResultValue> results;

    public FragmentStore(int capacity) {
        this.results = new ArrayDeque<>(capacity);
    }

    public synchronized ResultValue poll() {
        return results.poll();
    }

    public static void deliver(LinkedList<Consumer<u_2>> listeners, u_2 item) {
        for (Consumer<u_2> listener : listeners) {
            listener.accept(item);
        }
    }
}
