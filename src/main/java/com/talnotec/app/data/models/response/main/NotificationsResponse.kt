package com.talnotec.app.data.models.response.main

/**
 * A page of notifications; edge is set when nothing more lies in the requested direction.
 */
class NotificationsResponse {
    var data: List<NotificationItemData> = emptyList()
    var edge: Boolean = false
}
