package com.talnotec.app.data.models.response.homefeed

import com.talnotec.app.data.models.listeners.Response
import java.util.LinkedList

/**
 * Pairs the edge flag with a list of comments that may be null.
 */
data class CommentItemsResponse(
    val edge: Boolean,
    val data: LinkedList<CommentContentItem>?
) : Response
