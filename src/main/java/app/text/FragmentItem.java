package app.text;

/** An item handed to the listeners of a FragmentStore. */
public final class FragmentItem {
}
