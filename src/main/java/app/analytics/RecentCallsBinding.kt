package app.analytics

/**
 * The recent-calls screen's view binding (kind 24). It holds the root layout, the empty text, the
 * toolbar and the list.
 */
class RecentCallsBinding(val root: Any, val empty: Any, val myToolbar: Any, val recentCallsList: Any, val kind: Int)
