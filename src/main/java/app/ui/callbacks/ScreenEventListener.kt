package app.ui.callbacks

/**
 * A screen with a title for the action bar, told when it comes to the top of the back stack.
 */
interface ScreenEventListener {
    fun getTitle(): String?

    fun logScreenEvent(screenType: Int, screenName: String) {}
}
