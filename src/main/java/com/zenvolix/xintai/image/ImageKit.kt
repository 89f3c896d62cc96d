/*
 * Small image loader: with() returns a stateless Manager, and its load() starts a Builder that
 * collects options and only acts in into(). For a URL, into() shows the placeholder, downloads and
 * decodes on a new thread, and posts the result back, while the view's tag drops results that
 * arrive late.
 */
package com.zenvolix.xintai.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.zenvolix.xintai.R
import java.net.URL
import kotlin.concurrent.thread

/**
 * Loads pictures into ImageViews: a resource at once, a URL on a background thread. Gifs show
 * their first frame.
 */
object ImageKit {
    /**
     * The context or fragment is not used; each call returns a new Manager.
     */
    fun with(context: Context): Manager = Manager()

    fun with(fragment: Fragment): Manager = Manager()

    /**
     * Object-storage URLs arrive complete, so they load like any other URL.
     */
    fun loadOssUrl(manager: Manager, url: String?): Builder = manager.load(url)

    /**
     * Inside the object this extension compiles to loadOssUrl(Manager, String), the same JVM
     * signature as the function above, so it needs another JVM name.
     */
    @JvmName("loadOssUrlOf")
    fun Manager.loadOssUrl(url: String?): Builder = load(url)

    class Manager {
        // Returns the same manager; a gif decodes through BitmapFactory like any other picture.
        fun asGif(): Manager = this

        fun load(url: String?): Builder = Builder(url, 0)

        fun load(@DrawableRes id: Int): Builder = Builder(null, id)
    }

    class Builder(private val url: String?, @DrawableRes private val resId: Int) {
        private var placeholderId = 0
        private var errorId = 0
        private var grayPlaceholder = false
        private var scaleType: ImageView.ScaleType? = null

        /**
         * The default avatar shows while loading and when there is no picture.
         */
        fun avatar(): Builder = apply {
            placeholderId = R.mipmap.img_default_avatar
            errorId = R.mipmap.img_default_avatar
        }

        /**
         * A plain grey fill shows while loading and when there is no picture.
         */
        fun placeHolder(): Builder = apply { grayPlaceholder = true }

        fun centerCrop(): Builder = apply { scaleType = ImageView.ScaleType.CENTER_CROP }

        fun centerInside(): Builder = apply { scaleType = ImageView.ScaleType.CENTER_INSIDE }

        fun error(@DrawableRes id: Int): Builder = apply { errorId = id }

        fun placeholder(@DrawableRes id: Int): Builder = apply { placeholderId = id }

        fun into(view: ImageView) {
            scaleType?.let { view.scaleType = it }
            // The tag lets a recycled row ignore a picture that arrives for its previous item.
            view.tag = url
            if (resId != 0) {
                view.setImageResource(resId)
                return
            }
            // The placeholder goes up before the URL check, so an empty URL with no error image
            // keeps the placeholder.
            show(view, placeholderId)
            if (url.isNullOrEmpty()) {
                show(view, errorId)
                return
            }
            thread {
                // Any failure, such as a bad URL, a network error or data that cannot be decoded,
                // becomes null and shows the error image.
                val bitmap: Bitmap? = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
                view.post {
                    if (view.tag != url) return@post
                    if (bitmap != null) view.setImageBitmap(bitmap) else show(view, errorId)
                }
            }
        }

        private fun show(view: ImageView, @DrawableRes id: Int) {
            // A resource id wins over the grey fill; with neither, the view keeps what it already
            // shows, which in a recycled row may be the previous picture.
            when {
                id != 0 -> view.setImageResource(id)
                grayPlaceholder -> view.setImageDrawable(ColorDrawable(Color.LTGRAY))
            }
        }
    }
}
