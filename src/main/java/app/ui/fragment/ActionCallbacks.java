package app.ui.fragment;

/**
 * These are the two outcomes a dialog host can react to. The offer dialogs also report closing
 * (onDone) and the one-day offer's "not now" (showOneDayOffer); hosts of other dialogs ignore them.
 */
public interface ActionCallbacks {
    void onPrimaryAction();

    void onSecondaryAction();

    default void onDone() {
    }

    default void showOneDayOffer() {
    }
}
