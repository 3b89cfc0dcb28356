package com.melnerio.model

/** A message the server asks the app to show once in a dialog. */
class CustomMessageClass {
    var id: String? = null
    var text: String? = null
    var buttons: Array<CustomButton?>? = null
}
