/*
 * Holds one favorites page's number, total and content type.
 */
package app.catalog

import app.billing.ContentType

data class FavoritesPage(val page: Int, val total: Int, val productType: ContentType)
