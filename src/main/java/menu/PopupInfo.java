package menu;

/** A popup menu, with the callback told when it changes. */
public final class PopupInfo {
    public Callback callback;

    public interface Callback {
        void onChanged(PopupInfo menu);
    }
}
