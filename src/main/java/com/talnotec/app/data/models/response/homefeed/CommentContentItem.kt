package com.talnotec.app.data.models.response.homefeed

/**
 * Mutable comment record; every field has a default.
 */
data class CommentContentItem(
	var id: String? = null,
	var ts: Long = 0L,
	var msg: String? = null,
	var likes: Int = 0,
	var liked: Boolean = false,
	var user: User? = null,
	var reports: Int = 0,
	var isBlockedContentExpanded: Boolean = false,
	var mentions: List<User>? = null
) : CommentItemObject {

	/**
	 * The threshold is strict: 10 reports shows no label, but 11 does.
	 */
	fun shouldShowOffensiveLabel() = reports > 10
}
