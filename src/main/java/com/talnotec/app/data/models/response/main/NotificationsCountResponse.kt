/*
 * The server's answer holding a notification count; count starts at 0 until set.
 */
package com.talnotec.app.data.models.response.main

class NotificationsCountResponse {
    var count: Int = 0
}
