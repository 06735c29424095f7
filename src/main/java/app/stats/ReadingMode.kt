package app.stats

/** Which listening is counted: ad-funded (ADS), paid listening (AUDIO), or VIDEO, which has no store. */
enum class ReadingMode {
    ADS,
    AUDIO,
    VIDEO,
}
