package app.actions

/** A one-argument callback that returns a result; the merged dispatchers implement it. */
interface Action : (Any?) -> Any?
