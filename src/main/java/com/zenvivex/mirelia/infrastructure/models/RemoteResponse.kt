package com.zenvivex.mirelia.infrastructure.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The envelope every API answer shares: the success flag, an error id for failed answers, the ad
 * account the interceptor stores, a plain data value (the ad token of /ad/token) and the paging of
 * paged lists.
 */
open class RemoteResponse : Serializable {

    @SerializedName("success")
    @get:JvmName("success")
    var isSuccess: Boolean = false

    @SerializedName("error_code")
    var errorId: String? = null

    @SerializedName("ad_account")
    private var adAccount: String? = null

    @SerializedName("data")
    var data: String? = null

    @SerializedName("paging")
    var paging: Paging? = null

    fun isSuccess(): Boolean = isSuccess

    // Other names callers check success and read the paging by.
    val isValid: Boolean get() = isSuccess
    @JvmName("isValidNow") fun isValid(): Boolean = isSuccess
    fun isSuccessful(): Boolean = isSuccess
    @JvmName("pagingNow") fun getPaging(): Paging? = paging

    fun getErrorCode(): String? = errorId

    fun getAdAccount(): String? = adAccount
}
