/*
 * Holds a class whose private constructor stops any instance being created.
 */
package app.util3

class NoInstances private constructor()
