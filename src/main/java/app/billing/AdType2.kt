package app.billing

/** Ad network named in tracked ad events (TrackingUtils.logAdEvent). */
enum class AdType2 {
    ADMOB,
    YANDEX,
    CUSTOM
}
