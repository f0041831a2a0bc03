package app.task;

import menu.PopupInfo;

/** A popup menu's state: the menu, the view it belongs to, the popup shown and the task that will show it. */
public final class PopupState {
    public PopupInfo menu;
    public Object menuView;
    public ButtonState shownPopup;
    public Runnable pendingTask;
}
