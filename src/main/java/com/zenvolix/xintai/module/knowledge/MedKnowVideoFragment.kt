/*
 * Plays one video in a fragment. initialize sets the title and starts playback from the arguments,
 * and bindEvent wires the back arrow.
 */
package com.zenvolix.xintai.module.knowledge

import android.widget.ImageView
import android.widget.VideoView
import com.zenvolix.xintai.R
import com.zenvolix.xintai.common.CommonFragment

/** Plays one knowledge video: arguments "arg1" title, "arg3" video URL. */
class MedKnowVideoFragment : CommonFragment() {

    override fun setViewLayout(): Int = R.layout.fragment_med_know_video

    override fun initialize() {
        // A missing title argument leaves the bar with an empty title.
        setAppBarTitle(arguments?.getString("arg1") ?: "")
        // Without a URL argument the video view is left idle. Playback is requested right after
        // the path is set.
        arguments?.getString("arg3")?.let { url ->
            requireView().findViewById<VideoView>(R.id.knowVideoView).apply {
                setVideoPath(url)
                start()
            }
        }
    }

    override fun bindEvent() {
        // The back arrow is handed to the hosting activity's onBackPressedSupport.
        requireView().findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
    }
}
