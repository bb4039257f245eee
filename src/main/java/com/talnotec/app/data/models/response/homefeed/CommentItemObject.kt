package com.talnotec.app.data.models.response.homefeed

/**
 * An item of a post's comments list.
 */
interface CommentItemObject
