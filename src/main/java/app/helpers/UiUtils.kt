package app.helpers

/** The names the dialog listeners import: the subscription helpers and the preference store of app.billing. */
typealias UiUtils = app.billing.SubscriptionUtils
typealias PreferenceStore = app.billing.PreferenceStore
