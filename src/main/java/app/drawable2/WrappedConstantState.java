/*
 * Adapts a framework drawable ConstantState: each newDrawable variant asks the delegate for a
 * fresh drawable with the same resources and theme, casts it to VectorDrawable and sets it into a
 * newly created wrapper drawable. Theme support and changing configurations are taken from the
 * delegate as they are.
 */
package app.drawable2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

/**
 * A constant state wrapper which creates wrapping drawables that share the unwrapped
 * framework ConstantState.
 */
public final class WrappedConstantState extends Drawable.ConstantState {
    /**
     * The underlying ConstantState being wrapped.
     */
    public final Drawable.ConstantState delegate;

    public WrappedConstantState(Drawable.ConstantState delegate) {
        this.delegate = delegate;
    }

    @Override
    public final Drawable newDrawable() {
        i_2 drawableCompat = new j_2();
        // The cast throws ClassCastException if the delegate produces any drawable other than a
        // VectorDrawable, and the same holds in the two overloads below.
        drawableCompat.b = (VectorDrawable) delegate.newDrawable();
        return drawableCompat;
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        i_2 drawableCompat = new j_2();
        drawableCompat.b = (VectorDrawable) delegate.newDrawable(res);
        return drawableCompat;
    }

    @Override
    public final Drawable newDrawable(Resources res, Resources.Theme theme) {
        i_2 drawableCompat = new j_2();
        drawableCompat.b = (VectorDrawable) delegate.newDrawable(res, theme);
        return drawableCompat;
    }

    @Override
    public final boolean canApplyTheme() {
        return delegate.canApplyTheme();
    }

    @Override
    public int getChangingConfigurations() {
        return delegate.getChangingConfigurations();
    }
}
