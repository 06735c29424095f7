package app.ui.callbacks

/**
 * The animated base of the catalogue's grid page (CatalogFragmentBase): the transitions and the
 * search menu of AnimatedFragment, as on the other genre pages.
 */
abstract class AnimatedContentFragment : AnimatedFragment()
