package state

/** App-wide flags shared between screens. */
object AppState {
    /** Set when an Apple login was canceled on the start-up screen. */
    @JvmField
    var loginCanceled: Boolean = false
}
