package com.talnotec.app.data.models.request

/**
 * A new or edited post; the photo, when there is one, as a data URI.
 */
class PostRequest(val text: String, val photo: String?)
