package com.talnotec.app.common

/** Where a link lies in a text: from start (inclusive) to end (exclusive). */
data class UrlIndexes(val start: Int, val end: Int)
