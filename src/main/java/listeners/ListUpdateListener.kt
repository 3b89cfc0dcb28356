package listeners

/** Told when the list it watches has been updated. */
interface ListUpdateListener {
    fun onListUpdated()
}
