package attrs;

import zhiyitong.app.R;

public final class StyleableArrays {
    // a colour state list item: android:color, android:alpha, android:lStar, the app's alpha (ah) and lStar (f6)
    public static final int[] colorStateListItem = {
            android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.ah, R.attr.f6};
}
