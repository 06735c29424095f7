package app.ads

import java.util.concurrent.TimeUnit

/**
 * Moves the stored day boundary forward past now, resetting the daily count and
 * bumping the day count for every elapsed day, then returns the updated counters.
 */
internal suspend fun AdsController.dailyAdCounter(
    timestampKey: String,
    countKey: String,
    monthlyKey: String,
    totalKey: String?
): AdsShowCounter {
    val preferences = config
    // With no stored boundary, the default of one millisecond ago runs the loop once, setting the
    // day count to 1.
    var threshold = preferences.getLong(timestampKey, clock.currentTimeMillis() - 1L)
    var counter = 0
    while (true) {
        // Each pass moves the boundary by one day, e.g. a boundary 2.5 days old takes three passes
        // and adds 3.
        if (threshold < clock.currentTimeMillis()) {
            threshold += TimeUnit.DAYS.toMillis(1)
            preferences.setInt(countKey, 0)
            val monthly = preferences.getInt(monthlyKey, 0) + 1
            preferences.setInt(monthlyKey, monthly)
            preferences.setLong(timestampKey, threshold)
        } else {
            counter = preferences.getInt(countKey, 0)
            break
        }
    }
    // Nothing is stored here for these values; a stored count of 4 returns 5, and total is 0
    // without a key.
    return AdsShowCounter(
        counter = counter + 1,
        day = preferences.getInt(monthlyKey, 1),
        timestamp = if (totalKey != null) preferences.getLong(totalKey, 0L) + 1 else 0L
    )
}
