package app.billing

/** The product classifier ("any", "ebooks", "audiobooks") under the name some files import it by. */
typealias ProductType = ContentType
