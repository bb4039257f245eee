package com.talnotec.app.utility

object Constants {
    /** Pixels a gift tile needs below its square icon, for its name and price. */
    const val GIFTS_ADDITIONAL_SIZE = 90
}
