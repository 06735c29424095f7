package app.billing

/** Ad network named in tracked ad events (TrackingUtils.logAdEvent): the AdProvider enum. */
typealias AdType2 = AdProvider
