package com.talnotec.app.data.models.authentication

/**
 * A notification shown when the user enters a geofence. A data class, so that GeoFenceObject
 * compares its messages by content.
 */
data class GeoFenceNtfMessage(
    val title: String,
    val body: String
)
