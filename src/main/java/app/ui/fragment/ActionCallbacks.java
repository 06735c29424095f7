package app.ui.fragment;

/**
 * These are the two outcomes a dialog host can react to.
 */
public interface ActionCallbacks {
    void onPrimaryAction();

    void onSecondaryAction();
}
