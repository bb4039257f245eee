package com.talnotec.app.data.models.response.live

/** The live stream as the server reports it: status is none, countdown, broadcasting or ended. */
class LiveStreamResponse(val id: String, val status: String, val streamUrl: String?, val startsAt: Long)

class AlreadyInitiatedStreamResponse

class SetViewerSuccessResponse(val viewers: Int)

class UnsetViewerSuccessResponse(val viewers: Int)

/** fanMarketplaceItemId is the id of the gift sent with the comment, or null. */
class PostLiveCommentRequest(val msg: String, val mentions: List<String>, val fanMarketplaceItemId: Int?)
