/*
 * Robolectric tests of the photos screen against the local test server, run for each kind of
 * signed-in user. Each test signs in first. Then open builds a fresh PhotosActivity and waits
 * until the grid has laid out four tiles, and fragment reads whichever photos fragment the
 * activity attached under the shared tag. The first test follows a free fan from a tap into the
 * full-screen viewer, and from a premium tile to the subscriptions screen. The second test checks
 * that the user's role picks the fragment class.
 */
package com.talnotec.app.main.photos

import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.TestSession
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.photos.artist.ArtistPhotosFragment
import com.talnotec.app.main.photos.fan.FanPhotosFragment
import com.talnotec.app.main.widget.mediaContentViewer.MediaContentViewerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PhotosTest {

    @Before
    fun setUp() = TestSession.startServer()

    private fun open(): Pair<PhotosActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(PhotosActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.media_list)
        // Polls until four tile views exist, so that findViewHolderForAdapterPosition finds
        // laid-out rows for positions 1 and 2.
        TestSession.waitUntil { grid.childCount == 4 }
        return activity to grid
    }

    /**
     * The !! fails the test at once if the activity attached no photos fragment under that tag.
     */
    private fun fragment(activity: PhotosActivity) = activity.supportFragmentManager.findFragmentByTag(BaseActivity.PHOTOS_FRAGMENT_TAG)!!

    @Test
    fun aTapOpensThePhotoFullScreenAndAPremiumPhotoLeadsAFreeFanToTheSubscriptions() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        val (activity, grid) = open()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Runs the posted work so the viewer dialog fragment is attached before it is looked up.
        ShadowLooper.idleMainLooper()
        // The viewer lives in the photos fragment's child fragment manager, not in the activity's.
        val viewer = fragment(activity).childFragmentManager.findFragmentByTag(MediaContentViewerFragment.TAG) as MediaContentViewerFragment
        assertTrue(viewer.requireDialog().isShowing)
        // The free fan swipes through the three photos of the plan only.
        assertEquals(3, viewer.requireView().let { it as RecyclerView }.adapter!!.itemCount)
        viewer.dismiss()

        // Tile 2 is premium for this fan, so a tap starts the subscriptions activity instead of
        // the viewer.
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("com.talnotec.app.main.subscriptions.SubscriptionActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fansGetTheFanPhotosAndTheArtistTheArtistPhotos() {
        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        assertTrue(fragment(open().first) is FanPhotosFragment)
        // Signing in again switches the session, so the next open builds a new activity for the
        // artist.
        TestSession.signIn("artist@talnotec.example", "artist-pass")
        assertTrue(fragment(open().first) is ArtistPhotosFragment)
    }
}
