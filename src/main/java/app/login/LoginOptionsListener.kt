package app.login

/**
 * The receiver of the login options sheet's choices. The options cast it to ProfileFragment, the
 * only implementation.
 */
interface LoginOptionsListener
