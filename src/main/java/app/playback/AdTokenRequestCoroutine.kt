package app.playback

import kotlinx.coroutines.coroutineScope
import screen.ScreenTokenCoroutine
import screen.ScreenViewModel

// Out of the build: moved unchanged out of AdTokenCoroutine.kt. A screen view model's ad-token request from
// another version; nothing calls it, and no file holds ScreenViewModel, ScreenTokenCoroutine or
// MissingTokenCoroutine.
suspend fun AdTokenRequestCoroutine(
    adToken: String?,
    flag: Boolean,
    viewModel: ScreenViewModel
) {
    // Null and empty tokens are treated alike, and neither reaches ScreenTokenCoroutine.
    if (adToken == null || adToken.isEmpty()) {
        coroutineScope {
            MissingTokenCoroutine(viewModel, 19)
        }
        return
    }
    // The flag selects mode 1 when true and mode 0 when false.
    if (flag) {
        coroutineScope {
            ScreenTokenCoroutine(viewModel, adToken, 1)
        }
    } else {
        coroutineScope {
            ScreenTokenCoroutine(viewModel, adToken, 0)
        }
    }
}
