package app.network

/**
 * A module instance the dependency graph holds (a component constructor parameter). Its bindings
 * are built by the component's providers, so it has no members of its own.
 */
class AdsModule
