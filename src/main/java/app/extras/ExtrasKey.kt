package app.extras

/** The key type of [Extras]: the lifecycle library's creation-extras key. */
typealias ExtrasKey<T> = androidx.lifecycle.viewmodel.CreationExtras.Key<T>
