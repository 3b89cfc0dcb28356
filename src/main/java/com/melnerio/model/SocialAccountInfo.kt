package com.melnerio.model

/** The account a social login (or a line chosen among several) signs in with. */
class SocialAccountInfo {
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var token: String? = null
    var type: String? = null
    var username: String? = null
}
