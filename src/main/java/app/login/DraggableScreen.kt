package app.login

/** A main-screen page that is told when the user starts dragging the pager. */
interface DraggableScreen {
    fun onStartDragging()
}
