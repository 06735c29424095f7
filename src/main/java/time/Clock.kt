package time

/** The app's clock under the name some files import it by. */
typealias Clock = app.time.Clock
