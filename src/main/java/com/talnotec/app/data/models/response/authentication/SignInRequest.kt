/*
 * The credentials that signIn sends, which Gson serialises to JSON.
 */
package com.talnotec.app.data.models.response.authentication

class SignInRequest(val email: String, val password: String)
