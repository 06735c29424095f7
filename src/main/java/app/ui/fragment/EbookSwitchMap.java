package app.ui.fragment;

import app.billing.ContentType;

/**
 * Maps ContentType ordinals to case numbers. EBOOKS gets 1, and every other constant keeps 0,
 * which matches no case label.
 */
public abstract class EbookSwitchMap {
    // Switch map for ContentType; a constant missing at run time is skipped.
    public static final int[] $SwitchMap$app$billing$ContentType;

    static {
        // Sized from the enum at run time, so constants added later index safely and map to 0.
        int[] switchMap = new int[ContentType.values().length];
        try {
            switchMap[ContentType.EBOOKS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$billing$ContentType = switchMap;
    }
}
