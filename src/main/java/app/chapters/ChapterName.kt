package app.chapters

/** The chapter now playing on the player screen: its index and its name. */
data class ChapterName(val index: Int, val name: String?)
