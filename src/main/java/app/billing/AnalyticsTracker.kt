package app.billing

/** The app's event tracker under the name some files import it by. */
typealias AnalyticsTracker = TrackingUtils
