/*
 * Callable wrapper that asks the reader activity to show its book-end promo.
 */
package com.zenvivex.mirelia.ui.reader

class PromoOnBookEndShower(
    private val activity: ReaderActivity,
) {
    operator fun invoke() {
        activity.showPromoOnBookEnd()
    }
}
