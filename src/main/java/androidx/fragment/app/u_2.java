package androidx.fragment.app;

/** An item handed to the listeners of a FragmentStore. */
public final class u_2 {
}
