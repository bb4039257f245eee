/*
 * The sign-in answer; its userHash authenticates later requests.
 */
package com.talnotec.app.data.models.response.authentication

class SignInResponse {
    var userHash: String? = null
}
