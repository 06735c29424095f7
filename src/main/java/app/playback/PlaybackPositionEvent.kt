package app.playback

/** The player's position in milliseconds, emitted on the controller's event flow each tick. */
class PlaybackPositionEvent(@JvmField val positionMillis: Long) : PlayerMessage()
