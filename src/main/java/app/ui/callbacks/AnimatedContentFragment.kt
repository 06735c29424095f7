package app.ui.callbacks

/**
 * The base that the genre grid's Hilt base names: the screens' AnimatedFragment under the name its
 * Java base imports.
 */
abstract class AnimatedContentFragment : AnimatedFragment()
