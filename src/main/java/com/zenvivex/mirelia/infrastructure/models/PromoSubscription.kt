/*
 * Holds one promotional subscription offer parsed from JSON by Gson, plus a nested DisplayConfig
 * with its term and two prices. DisplayConfig turns the term string into a Period and derives a
 * discount percentage from the prices, recomputing both each time they are read.
 */
package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PromoSubscription : Serializable {
    @SerializedName("unique_offer_id")
    var uniqueOfferId: String? = null

    @SerializedName("target_url")
    var targetUrl: String? = null
    /**
     * JvmName keeps these functions from clashing on the JVM with the getters the properties above
     * already generate.
     */
    @JvmName("targetUrlNow") fun getTargetUrl(): String? = targetUrl
    @JvmName("uniqueOfferIdNow") fun getUniqueOfferId(): String? = uniqueOfferId

    @SerializedName("display_config")
    var displayConfig: DisplayConfig? = null

    @SerializedName("valid_to")
    var validTo: Long = 0

    @SerializedName("pre_paid_subscription")
    var prePaidSubscription: Long = 0

    /**
     * discountPercent rounds with Math.rint, so a promo price of 3.0 against a regular price of
     * 4.0 gives 100*(1-0.75)=25.
     */
    class DisplayConfig : Serializable {
        @SerializedName("term")
        var term: String? = null

        @SerializedName("term_count")
        var termCount = 0

        @SerializedName("promo_term_price")
        var promoTermPrice = 0.0

        @SerializedName("regular_term_price")
        var regularTermPrice = 0.0

        enum class Period {
            YEAR, THREE_MONTHS, MONTH, WEEK
        }

        /**
         * Discount offered for promo subscription, rounded to nearest 1%
         */
        val discountPercent: Int
            get() = Math.rint(100 * (1 - promoTermPrice / regularTermPrice)).toInt()

        /**
         * Only these four exact uppercase strings match, and "THREE_MONTH" maps to THREE_MONTHS;
         * any other term, including null, gives null.
         */
        val period: Period?
            get() = when (term) {
                "WEEK" -> Period.WEEK
                "MONTH" -> Period.MONTH
                "THREE_MONTH" -> Period.THREE_MONTHS
                "YEAR" -> Period.YEAR
                else -> null
            }

        companion object {
            private val serialVersionUID = -8985058589963423015L
        }
    }

    companion object {
        private val serialVersionUID = 2905759996346542551L
    }
}
