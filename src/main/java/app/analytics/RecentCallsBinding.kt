package app.analytics

/**
 * The recent-calls screen's view binding: kind 24 of a class that R8 merged. It holds the root
 * layout, the empty text, the toolbar and the list.
 */
class RecentCallsBinding(val root: Any, val empty: Any, val myToolbar: Any, val recentCallsList: Any, val kind: Int)
