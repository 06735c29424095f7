package books

/** The my-books section a book is moved to or removed from. */
typealias BookSection = app.collections.BookAction
