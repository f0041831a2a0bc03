/*
 * Wraps a PopupWindow that is shown as a drop-down under the view held in anchor.
 */
package app.task;

import android.view.View;
import android.widget.PopupWindow;

/** A popup that drops down from its anchor. */
public final class ButtonState {
    public final PopupWindow popup;
    /**
     * Assign this before calling show, because the popup is placed relative to it.
     */
    public View anchor;

    public ButtonState(PopupWindow popup) {
        this.popup = popup;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void show(int xOffset, int yOffset, boolean useOffsets, boolean showTitle) {
        popup.showAsDropDown(anchor, xOffset, yOffset);
    }
}
