/*
 * Full-screen photo viewer built in code: the source comes as the arg1 extra that showPhoto sets,
 * and it is shown fit-centred on black.
 */
package com.zenvolix.xintai.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zenvolix.xintai.image.ImageKit

/**
 * Shows one photo full screen; a tap closes it.
 */
class ShowPhotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val photo = ImageView(this)
        photo.setBackgroundColor(Color.BLACK)
        photo.scaleType = ImageView.ScaleType.FIT_CENTER
        // This may be an http(s) URL or a local Uri string; anything that does not start with http
        // goes to setImageURI.
        val url = intent.getStringExtra("arg1")
        // A remote picture loads through ImageKit; a local Uri (a picked picture) shows at once.
        if (url?.startsWith("http") == true) ImageKit.with(this).load(url).into(photo) else photo.setImageURI(Uri.parse(url))
        photo.setOnClickListener { finish() }
        setContentView(photo)
    }

    companion object {
        fun showPhoto(context: Context, url: String) {
            // Starts the viewer from the caller's context and puts the URL under the key that
            // onCreate reads.
            context.startActivity(Intent(context, ShowPhotoActivity::class.java).putExtra("arg1", url))
        }
    }
}
