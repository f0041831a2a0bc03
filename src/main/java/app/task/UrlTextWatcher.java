package app.task;

import android.text.Editable;
import android.text.TextWatcher;

import app.browser.ui.BrowserActivity;

/** Watches the address bar; what is typed is loaded only when Enter is pressed (EnterKeyListener). */
public final class UrlTextWatcher implements TextWatcher {
    public final BrowserActivity activity;
    public final int mode;

    public UrlTextWatcher(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
