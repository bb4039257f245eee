/*
 * After suspending for 100 ms, fully refreshes the wall adapter, which must be a FanWallAdapter.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import kotlinx.coroutines.delay

internal suspend fun WallBaseFragment.notifyFanWallAdapterDelayed() {
    delay(100)
    (adapter as FanWallAdapter).notifyDataSetChanged()
}
