/*
 * Callbacks a screen receives from UserDetailsPresenter; the two app-version callbacks do nothing
 * unless overridden, so implementers may leave them out.
 */
package com.talnotec.app.authentication.ui.signup.userdetails

import com.talnotec.app.data.models.response.authentication.AuthorizationResponse

interface UserDetailsView {
    fun onAuthenticationCompleted(authorizationResponse: AuthorizationResponse?)

    fun onSignUpCompleted(responseModel: SignUpResponseModel?)

    fun onError(error: String?)

    fun onNoNetwork()

    fun onAppsVersionSuccess(vararg responseContent: String) {}

    fun onAppsVersionFailed(message: String?, uuid: String?) {}
}
