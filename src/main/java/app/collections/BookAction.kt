package app.collections

/**
 * The sections of the my-books home list, in the order they are shown; their ordinals are the
 * adapter's view types. A book's section also tells the edit dialog which list to remove it from.
 */
enum class BookAction {
    CURRENT,
    LISTENED,
    VIEWED,
    RECOMMENDATIONS,
    FAVORITES,
}

/** The section a book was picked from, as the edit dialog's listener receives it. */
typealias SectionHolder = BookAction
