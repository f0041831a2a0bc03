package listeners;

import java.util.HashSet;
import java.util.Set;

/** The events still to be handled by its owner's manager, by id. */
public final class ListenerHolder {
    public final Owner owner;
    public final Set<Integer> pending = new HashSet<>();

    public ListenerHolder(Owner owner) {
        this.owner = owner;
    }

    public static final class Owner {
        public final ListenerManager manager;

        public Owner(ListenerManager manager) {
            this.manager = manager;
        }
    }
}
