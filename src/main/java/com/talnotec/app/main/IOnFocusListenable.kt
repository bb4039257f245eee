package com.talnotec.app.main

/**
 * A fragment told by its activity when the window gains or loses focus.
 */
interface IOnFocusListenable {
    fun onWindowFocusChanged(hasFocus: Boolean)
}
