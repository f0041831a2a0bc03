/*
 * An immutable event that carries nothing but its integer id.
 */
package listeners;

public final class ListenerEvent {
    public final int id;

    public ListenerEvent(int id) {
        this.id = id;
    }
}
