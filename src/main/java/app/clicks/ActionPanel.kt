package app.clicks

/** A view owner that handles its own action click; ClickDispatcher kind 0 calls it. */
interface ActionPanel {
    fun handleClick()
}
