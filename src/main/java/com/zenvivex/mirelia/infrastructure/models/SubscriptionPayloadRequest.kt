package com.zenvivex.mirelia.infrastructure.models

/**
 * The subscription details a support report attaches: the last purchase payload, the billing
 * response and the remote config values (FeedbackActivity).
 */
class SubscriptionPayloadRequest {
    var payload: String? = null
    var billingResponse: String? = null
    var remoteConfig: String? = null
}
