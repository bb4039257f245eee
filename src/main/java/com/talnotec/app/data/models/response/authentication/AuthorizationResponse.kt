/*
 * The user and geofences that authorise() returns; Gson leaves either one null when the answer
 * lacks it.
 */
package com.talnotec.app.data.models.response.authentication

import com.talnotec.app.data.models.authentication.GeoFenceObject
import com.talnotec.app.data.models.response.homefeed.User

class AuthorizationResponse {
    var user: User? = null
    var geoFences: List<GeoFenceObject>? = null
}
