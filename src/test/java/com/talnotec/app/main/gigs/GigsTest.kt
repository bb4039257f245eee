/*
 * Opens the tickets screen for a signed-in fan, waits for the two gigs from the test server, and
 * checks the first gig's title, details line and the ticket page its button opens.
 */
package com.talnotec.app.main.gigs

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GigsTest {

    @Test
    fun theGigsAreListedAndTheTicketsButtonOpensTheTicketsPage() {
        TestSession.startServer()
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val activity = Robolectric.buildActivity(TicketsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.media_list)
        TestSession.waitUntil { list.childCount == 2 }
        // Rows are fetched by adapter position, so the check does not rely on the order of child
        // views.
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Spring tour opening", first.findViewById<TextView>(R.id.gig_title).text.toString())
        // The details line joins venue and date with a middle dot.
        assertEquals("Harbour Hall · 2027-03-12", first.findViewById<TextView>(R.id.gig_details).text.toString())
        first.findViewById<View>(R.id.gig_tickets_button).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The button opens the gig's ticket address in a view intent.
        assertEquals("https://tickets.portal.example/gigs/1", page.dataString)
        // A gig with no tickets on sale has no button.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.gig_tickets_button).visibility)
    }
}
