package com.talnotec.app.authentication.ui.signup.userdetails

/**
 * The answer to a sign-up; the app signs users in only, so nothing fills it.
 */
class SignUpResponseModel
