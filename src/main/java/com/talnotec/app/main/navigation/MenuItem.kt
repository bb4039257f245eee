package com.talnotec.app.main.navigation

/**
 * One drawer entry: its title, icon glyph, the route it opens and its id.
 */
class MenuItem(val title: String, val icon: String, val uri: String, val id: Int)
