// Stand-in for CoordinatorLayout's private inset fields (o = the last insets, p = whether the status
// bar background is drawn), under the names the optimizer-merged app/injection/DispatchHandler uses;
// the library keeps them private, so they are reached by reflection.
package androidx.coordinatorlayout.widget

import androidx.core.view.WindowInsetsCompat

private val lastInsets = CoordinatorLayout::class.java.getDeclaredField("mLastInsets").apply { isAccessible = true }
private val drawStatusBar = CoordinatorLayout::class.java.getDeclaredField("mDrawStatusBarBackground").apply { isAccessible = true }

var CoordinatorLayout.o: WindowInsetsCompat?
    get() = lastInsets.get(this) as WindowInsetsCompat?
    set(value) = lastInsets.set(this, value)

var CoordinatorLayout.p: Boolean
    get() = drawStatusBar.getBoolean(this)
    set(value) = drawStatusBar.setBoolean(this, value)
