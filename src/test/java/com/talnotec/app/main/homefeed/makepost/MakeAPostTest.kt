/*
 * Robolectric tests of the post editor on the fan wall against the test server. A premium fan
 * publishes text with a photo picked through the media picker, and the post is checked on the
 * server and then on the wall after it resumes; a fan edits their own post from its sheet, and the
 * new text is read back from the server. The editor is built from the intent the wall started, as
 * the system would launch it.
 */
package com.talnotec.app.main.homefeed.makepost

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.TestSession
import com.talnotec.app.main.fanwall.FanWallActivity
import com.talnotec.app.main.fanwall.rowWith
import com.talnotec.app.main.fanwall.settle
import com.talnotec.app.main.fanwall.wallOf
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.wallbase.WallBaseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MakeAPostTest {

    @Before
    fun setUp() {
        TestSession.startServer()
        WallBaseProvider.postsListFanWall.value = null
    }

    @Test
    fun aPostWithTextAndAPickedPhotoLandsOnTheFanWall() {
        TestSession.signIn(TestSession.PREMIUM_FAN, TestSession.PREMIUM_FAN_PASSWORD)
        NavigationDrawerFragment.isPremiumWall = false
        // The controller is kept so the wall can be paused and resumed later to reload.
        val wall = Robolectric.buildActivity(FanWallActivity::class.java).setup()
        wall.get().findViewById<View>(R.id.fan_post_button).performClick()
        val editor = Robolectric.buildActivity(MakeAPostActivity::class.java, shadowOf(wall.get()).nextStartedActivity).setup().get()

        editor.findViewById<View>(R.id.add_photo_button).performClick()
        // The add photo button asks the media picker for a result rather than starting it plainly.
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals("com.talnotec.app.main.mediapicker.MediaPickerActivity", picker.intent.component!!.className)
        val photo = File(editor.filesDir, "picked.jpg")
        // A real 40 by 30 JPEG is written, so the editor has an actual image file to read for its
        // preview and upload.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picker's answer is delivered by hand, carrying the file's URI as its data.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestSession.waitUntil { editor.findViewById<View>(R.id.photo_preview).visibility == View.VISIBLE }

        editor.findViewById<EditText>(R.id.post_text).setText("See you all in Berlin")
        editor.findViewById<View>(R.id.publish_button).performClick()
        TestSession.waitUntil { editor.isFinishing }

        val posted = TalnoTecApp.apiServiceInstance.getWall("fan").toBlocking().first().data!!.first()
        assertEquals("See you all in Berlin", posted.text)
        assertEquals("PremiumFan", posted.owner.username)
        // The photo reaches the server inline as a base64 JPEG data URL.
        assertTrue(posted.photo!!.url!!.startsWith("data:image/jpeg;base64,/9j/"))

        // Pausing and resuming the wall makes it show the new post, which the list then holds as
        // its third item.
        wall.pause().resume()
        val list = wallOf(wall.get())
        settle { list.adapter!!.itemCount == 3 }
        list.scrollToPosition(0)
        // rowWith throws when no shown row has the text, so runCatching turns it into a condition
        // that can be polled.
        settle { runCatching { rowWith(list, "See you all in Berlin") }.isSuccess }
    }

    @Test
    fun theOwnerEditsAPostFromItsSheet() {
        TestSession.signIn(TestSession.FAN, TestSession.FAN_PASSWORD)
        NavigationDrawerFragment.isPremiumWall = false
        val wall = Robolectric.buildActivity(FanWallActivity::class.java).setup().get()
        rowWith(wallOf(wall), "Who is coming to the Berlin show?").findViewById<View>(R.id.overflow_button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.edit_action).performClick()
        val editor = Robolectric.buildActivity(MakeAPostActivity::class.java, shadowOf(wall).nextStartedActivity).setup().get()
        val text = editor.findViewById<EditText>(R.id.post_text)
        assertEquals("Who is coming to the Berlin show?", text.text.toString())

        text.setText("Who is coming to the Berlin show on Friday?")
        editor.findViewById<View>(R.id.publish_button).performClick()
        TestSession.waitUntil { editor.isFinishing }
        // p4 is the edited post's id on the test server.
        assertEquals("Who is coming to the Berlin show on Friday?", TalnoTecApp.apiServiceInstance.getPost("p4").toBlocking().first().text)
    }
}
