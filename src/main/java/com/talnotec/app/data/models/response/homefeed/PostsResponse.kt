/*
 * A list of posts; data may be null when the answer has none.
 */
package com.talnotec.app.data.models.response.homefeed

class PostsResponse(val data: List<Post>?)
