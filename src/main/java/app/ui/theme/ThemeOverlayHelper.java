/*
 * Builds a themed context for a view from its XML attributes and default style. It reads the
 * materialThemeOverlay resource first. If that resource is set and is not already the theme of the
 * given ContextThemeWrapper, it wraps the context in a new ContextThemeWrapper, applies any extra
 * overlay attributes on top, and applies the view's android:theme or, failing that, its AppCompat
 * theme last. When no overlay is set, or the overlay is already applied, the original context is
 * returned unchanged.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayHelper {
    public static final int[] themeAttrs =
            new int[] {android.R.attr.theme, R.attr.theme};
    public static final int[] materialThemeOverlayAttrs =
            new int[] {com.google.android.material.R.attr.materialThemeOverlay};

    private ThemeOverlayHelper() {}

    public static Context wrap(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        // An empty extra-overlay array means only the material overlay and the theme attribute get
        // applied.
        return wrapWithThemeOverlay(
                context, attrs, defStyleAttr, defStyleRes, new int[0]);
    }

    public static Context wrapWithThemeOverlay(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes,
            int[] themeOverlayAttr
    ) {
        int[] themeOverlayHolder = new int[1];
        TypedArray a = context.obtainStyledAttributes(
                attrs, materialThemeOverlayAttrs, defStyleAttr, defStyleRes);
        themeOverlayHolder[0] = a.getResourceId(0, 0);
        a.recycle();
        int themeOverlayId = themeOverlayHolder[0];
        // A context already wrapped with this exact theme is returned as it is instead of being
        // wrapped again.
        boolean alreadyApplied = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        if (themeOverlayId != 0 && !alreadyApplied) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayId);
            int themeOverlaysCount = themeOverlayAttr.length;
            int[] ids = new int[themeOverlaysCount];
            if (themeOverlaysCount > 0) {
                a = context.obtainStyledAttributes(attrs, themeOverlayAttr, defStyleAttr, defStyleRes);

                for (int i = 0; i < themeOverlayAttr.length; ++i) {
                    ids[i] = a.getResourceId(i, 0);
                }

                a.recycle();
            }

            for (int index : ids) {
                // A zero id means that attribute was not set, so that overlay is skipped.
                if (index != 0) {
                    Resources.Theme theme = themedContext.getTheme();
                    theme.applyStyle(index, true);
                }
            }

            a = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidStyleResId = a.getResourceId(0, 0);
            int appCompatStyleResId = a.getResourceId(1, 0);
            a.recycle();
            // android:theme wins over the AppCompat theme attribute; because it is applied last
            // with force, its values override the overlays applied before it.
            int styleResId = androidStyleResId != 0 ? androidStyleResId : appCompatStyleResId;
            if (styleResId != 0) {
                Resources.Theme theme = themedContext.getTheme();
                theme.applyStyle(styleResId, true);
            }

            return themedContext;
        }

        return context;
    }
}
