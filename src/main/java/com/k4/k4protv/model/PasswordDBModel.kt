package com.k4.k4protv.model

/**
 * One saved parental-control password.
 */
class PasswordDBModel {
    // Callers compare userDetail directly, so it is never null.
    var userDetail: String = ""
    /**
     * Unlike userDetail this can be null, so check it before comparing.
     */
    var userPassword: String? = null
    // "true" or "false"
    var passwordStatus: String? = null
}
