package com.melnerio.model

/** A server-defined button; action is "open_url_browser", "open_url_webview", "cancel" or "force_close". */
class CustomButton {
    var label: String? = null
    var action: String? = null
    var url: String? = null
    var name: String? = null
}
