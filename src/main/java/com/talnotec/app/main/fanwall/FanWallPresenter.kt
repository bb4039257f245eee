package com.talnotec.app.main.fanwall

import com.talnotec.app.main.homefeed.HomefeedView
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.wallbase.WallBaseProvider

/**
 * The premium wall's or the fan wall's calls, by the wall the user opened.
 */
class FanWallPresenter(view: HomefeedView) : WallPresenter(
    view,
    if (NavigationDrawerFragment.isPremiumWall) "premium" else "fan",
    if (NavigationDrawerFragment.isPremiumWall) WallBaseProvider.postsListPremiumWall else WallBaseProvider.postsListFanWall
)
