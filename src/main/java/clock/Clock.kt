package clock

/** The app's clock and its system instance under the names the stats code imports them by. */
typealias Clock = app.time.Clock
typealias SystemClock = app.time.DefaultClock
