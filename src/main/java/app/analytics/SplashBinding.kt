package app.analytics

/**
 * The splash dialog's view binding (kind 25; the install-referrer listener shares the class). It
 * holds the root layout and the logo.
 */
class SplashBinding(val kind: Int, val root: Any, val logo: Any, val flag: Boolean)
