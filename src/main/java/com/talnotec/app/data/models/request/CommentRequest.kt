package com.talnotec.app.data.models.request

/**
 * A new comment and the ids of the users it mentions.
 */
class CommentRequest(val msg: String, val mentions: List<String>)
