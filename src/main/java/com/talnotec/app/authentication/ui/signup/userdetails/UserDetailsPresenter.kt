package com.talnotec.app.authentication.ui.signup.userdetails

interface UserDetailsPresenter {
    /** Reloads the signed-in user's details from the server. */
    fun authorise()
}
