package app.analytics

/** The name My books imports for the screen-event listener of app.ui.callbacks. */
typealias ScreenEventListener = app.ui.callbacks.ScreenEventListener
