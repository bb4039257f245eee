package com.talnotec.app.data.models.response.main

/**
 * One notification; ts is in seconds.
 */
class NotificationItemData {
    var id: Int = 0
    var ts: Long = 0
    var title: String? = null
    var body: String? = null
    var uri: String? = null
    var viewed: Boolean = false
}
