package com.talnotec.app.data.models.response.authentication

import com.talnotec.app.data.models.response.homefeed.User

class AuthorizationResponse {
    var user: User? = null
}
