package com.talnotec.app.main.navigation

/**
 * Implemented by the activities that host the navigation drawer.
 */
interface NavigationBridge
