package app.catalog

/** The current-book holder under the name some files import it by. */
typealias CurrentBookHelper = com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
