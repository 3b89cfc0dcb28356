package com.melnerio.model

/**
 * An entry of the "More" menu, from the server or built by the app. A section header has type
 * "header"; other entries carry their action in type ("browser", "app", "settings", "log_out" ...).
 */
class MoreMenuClass() {
    var position: Int = 0
    var header: String? = null
    var badgeCount: Int = 0
    var name: String? = null
    var subtitle: String? = null
    var type: String? = null
    var hasHeader: Boolean = false
    var url: String? = null
    var code: String? = null

    constructor(position: Int, header: String?) : this() {
        this.position = position
        this.header = header
        type = "header"
    }

    constructor(badgeCount: Int, position: Int, name: String?, subtitle: String?, type: String?, hasHeader: Boolean) : this() {
        this.badgeCount = badgeCount
        this.position = position
        this.name = name
        this.subtitle = subtitle
        this.type = type
        this.hasHeader = hasHeader
    }
}
