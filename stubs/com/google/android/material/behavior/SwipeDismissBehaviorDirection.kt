// Stand-in for SwipeDismissBehavior's package-private swipe direction, under the name (e) the
// optimizer-merged app/injection/DispatchHandler reads.
package com.google.android.material.behavior

val SwipeDismissBehavior<*>.e: Int
    get() = swipeDirection
