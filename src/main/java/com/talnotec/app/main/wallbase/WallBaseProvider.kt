/*
 * Process-wide LiveData holders, one per wall, that any screen can observe or update; each may
 * hold null.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData
import com.talnotec.app.data.models.response.homefeed.Post

/**
 * The wall lists shared between screens.
 */
object WallBaseProvider {
    val postsListHomeWall = MutableLiveData<List<Post>?>()

    val postsListFanWall = MutableLiveData<List<Post>?>()
    val postsListPremiumWall = MutableLiveData<List<Post>?>()
}
