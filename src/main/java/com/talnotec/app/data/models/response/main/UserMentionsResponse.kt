/*
 * Users the server offers for mentions; data may be null as well as empty.
 */
package com.talnotec.app.data.models.response.main

import com.talnotec.app.data.models.response.homefeed.User

class UserMentionsResponse(val data: MutableList<User>?)
