package com.talnotec.app.main.wallbase

import androidx.lifecycle.MutableLiveData

/**
 * The wall lists shared between screens.
 */
object WallBaseProvider {
    val postsListHomeWall = MutableLiveData<List<Any>?>()
}
