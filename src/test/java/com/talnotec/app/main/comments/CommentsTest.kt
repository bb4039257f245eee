/*
 * Robolectric tests of the comments screen for post p1 against the test server: what it shows,
 * adding a comment with a mention, and liking a comment. Results are checked both on screen,
 * through the shared fanwall helpers, and on the server, by reading the comments back through the
 * app's API service.
 */
package com.talnotec.app.main.comments

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.main.fanwall.rowWith
import com.talnotec.app.main.fanwall.settle
import com.talnotec.app.main.fanwall.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    @Before
    fun setUp() = TestSession.startServer()

    /**
     * Reads the comments straight from the server with a blocking call, so checks don't depend on
     * what the screen has loaded.
     */
    private fun comments() = TalnoTecApp.apiServiceInstance.getComments("p1").toBlocking().first().data!!

    @Test
    fun theCommentsScreenShowsThePostAndItsCommentsAndAddsOneWithAMention() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val screen = Robolectric.buildActivity(CommentsActivity::class.java,
            Intent().putExtra("assetId", "p1")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.comments_list)
        // The post text loads apart from the list, so each is waited for on its own.
        settle { list.childCount == 2 }
        settle { screen.findViewById<TextView>(R.id.post_text).text.isNotEmpty() }
        assertTrue(shownTexts(screen.findViewById(R.id.post_text)).contains("New album out on Friday!"))
        // Only the spam comment carries the offensive label; the other row must not show it.
        assertFalse("Reported as offensive by many users" in shownTexts(rowWith(list, "Can't wait!")))
        assertTrue("Reported as offensive by many users" in shownTexts(rowWith(list, "Buy cheap followers here")))

        val input = screen.findViewById<EditText>(R.id.comment_input)
        input.setText("Same here ")
        // Putting the cursor at the end makes the appended @Prem the word being typed, and the
        // suggestions are then awaited for it.
        input.setSelection(input.length())
        input.text.append("@Prem")
        val mentions = screen.findViewById<LinearLayout>(R.id.mentions_list)
        TestSession.waitUntil { mentions.visibility == View.VISIBLE }
        assertEquals(listOf("@PremiumFan"), shownTexts(mentions))
        mentions.getChildAt(0).performClick()
        // Choosing the suggestion replaces the typed @Prem with the full name followed by a space.
        assertEquals("Same here @PremiumFan ", input.text.toString())

        screen.findViewById<View>(R.id.send_comment_button).performClick()
        settle { list.adapter!!.itemCount == 3 }
        val added = comments().last()
        // The saved message loses the trailing space, and the mention is stored by user id.
        assertEquals("Same here @PremiumFan", added.msg)
        assertEquals(listOf("3"), added.mentions!!.map { it.id })
    }

    @Test
    fun aCommentLikeIsSavedOnTheServer() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val screen = Robolectric.buildActivity(CommentsActivity::class.java,
            Intent().putExtra("assetId", "p1")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.comments_list)
        settle { list.childCount == 2 }
        rowWith(list, "Can't wait!").findViewById<View>(R.id.comment_like).performClick()
        // Both the server's liked flag and the row's selected like button are waited for before
        // the count is read.
        TestSession.waitUntil { comments().first().liked }
        settle { rowWith(list, "Can't wait!").findViewById<View>(R.id.comment_like).isSelected }
        assertEquals(1, comments().first().likes)
    }

    @Test
    fun theOffensiveLabelShowsAboveTenReports() {
        // The label needs more than ten reports: ten gives false and eleven gives true.
        assertFalse(CommentContentItem(reports = 10).shouldShowOffensiveLabel())
        assertTrue(CommentContentItem(reports = 11).shouldShowOffensiveLabel())
    }
}
