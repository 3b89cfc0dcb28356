package app.login

/** A fragment that does its own injection when it attaches (the inject() of Hilt's Hilt_ classes). */
interface Injectable {
    fun inject()
}
