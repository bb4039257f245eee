/*
 * Pure JVM checks of two media rules: the width a cover image address asks for, and how
 * AutoResizingList trims its items when new ones are added at either end.
 */
package com.talnotec.app.main

import com.google.gson.Gson
import com.talnotec.app.data.models.response.music.CoverItemResponse
import com.talnotec.app.main.widget.mediaContentViewer.AutoResizingList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MediaRulesTest {

    @Test
    fun aCoverIsAskedForAtAWidthFrom300To1920() {
        val cover = Gson().fromJson("""{"id": 1, "url": "http://host/cover-1.png?v=1", "ratio": 1.0}""", CoverItemResponse::class.java)
        // Widths are held between 300 and 1920, so 200 asks for 300 and 2500 for 1920; the width
        // is joined with & after the existing query.
        assertEquals("http://host/cover-1.png?v=1&w=300", cover.getUrl(200))
        assertEquals("http://host/cover-1.png?v=1&w=300", cover.getUrl(300))
        assertEquals("http://host/cover-1.png?v=1&w=800", cover.getUrl(800))
        assertEquals("http://host/cover-1.png?v=1&w=1920", cover.getUrl(1920))
        assertEquals("http://host/cover-1.png?v=1&w=1920", cover.getUrl(2500))
    }

    private fun list(size: Int) = AutoResizingList<Int>().apply { addAll(0 until size) }

    @Test
    fun appendingKeepsThreeItemsBeforeTheVisibleOneAndFlagsOnlyARealTrim() {
        // The visible item is index 3 of 0..3, and the three before it, 0 to 2, are all kept, so
        // nothing is trimmed.
        val kept = list(4).apply { addAllToList(3, listOf(4)) }
        assertEquals((0..4).toList(), kept)
        assertFalse(kept.isItemRemovedFromBeginning)

        // The visible index 5 is the new 5; keeping three before it leaves 2, 3 and 4, so 0 and 1
        // are dropped.
        val trimmed = list(5).apply { addAllToList(5, listOf(5, 6)) }
        assertEquals((2..6).toList(), trimmed)
        assertTrue(trimmed.isItemRemovedFromBeginning)
    }

    @Test
    fun prependingKeepsThreeItemsAfterTheVisibleOneAndFlagsOnlyARealTrim() {
        // The visible item 3, at index 1, moves to index 3 once 1 and 0 are inserted, nearest first.
        val kept = AutoResizingList<Int>().apply { addAll(2..6); addAllToListAtIndex(1, 0, listOf(1, 0)) }
        assertEquals((0..6).toList(), kept)
        assertFalse(kept.isItemRemovedFromEnd)

        // The visible item 2 moves to index 2, and keeping three after it ends the list at 5,
        // dropping 6 to 9.
        val trimmed = AutoResizingList<Int>().apply { addAll(2..9); addAllToListAtIndex(0, 0, listOf(1, 0)) }
        assertEquals((0..5).toList(), trimmed)
        assertTrue(trimmed.isItemRemovedFromEnd)
    }
}
