package app.analytics

/**
 * The splash dialog's view binding: kind 25 of a class that R8 merged with an install-referrer
 * listener. It holds the root layout and the logo.
 */
class SplashBinding(val kind: Int, val root: Any, val logo: Any, val flag: Boolean)
