/*
 * Shows the photo whose URL arrives under EXTRA_PHOTO_URL in a Fresco SimpleDraweeView and
 * finishes on a tap on it. NavigationRouter.openDismissibleSinglePhotoActivity puts the URL under
 * the same key.
 */
package com.talnotec.app.main.photos

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.talnotec.app.R

/**
 * One photo over the whole screen; a tap closes it.
 */
class DismissibleSinglePhotoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_photo)
        findViewById<SimpleDraweeView>(R.id.single_photo).apply {
            setImageURI(intent.getStringExtra(EXTRA_PHOTO_URL))
            setOnClickListener { finish() }
        }
    }

    companion object {
        const val EXTRA_PHOTO_URL = "photoUrl"
    }
}
