package app.misc

/**
 * Marks an ApiInterface call that needs the access token: AuthCallAdapterFactory records such
 * calls, and AuthorizationInterceptor refuses them locally while no token is stored.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RequiresAuth
