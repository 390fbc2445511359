// Stand-in for the YouTube Android Player API, which no registry serves and which a device's
// YouTube app renders: it keeps what the app's code sets, shows the cued video id in place of the
// video, and takes a click on the view for the player's own fullscreen button.
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class YouTubeBaseActivity : Activity()

class YouTubePlayer internal constructor(private val view: YouTubePlayerView) {

    private var flags = 0
    internal var fullscreenListener: OnFullscreenListener? = null

    fun addFullscreenControlFlag(flag: Int) {
        flags = flags or flag
    }

    fun getFullscreenControlFlags(): Int = flags

    fun setFullscreenControlFlags(flags: Int) {
        this.flags = flags
    }

    fun cueVideo(videoId: String?) {
        view.text = videoId
    }

    fun setOnFullscreenListener(listener: OnFullscreenListener) {
        fullscreenListener = listener
    }

    interface OnFullscreenListener {
        fun onFullscreen(isFullscreen: Boolean)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
    }

    interface Provider

    companion object {
        const val FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4
        const val FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8
    }
}

class YouTubePlayerView(context: Context, attrs: AttributeSet?) : TextView(context, attrs), YouTubePlayer.Provider {

    var player: YouTubePlayer? = null
        private set
    private var fullscreen = false

    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        val created = YouTubePlayer(this)
        player = created
        setOnClickListener {
            fullscreen = !fullscreen
            created.fullscreenListener?.onFullscreen(fullscreen)
        }
        // Here initialization always succeeds, at once and with wasRestored false. The library's
        // view instead binds to the YouTube app service and may report a failure through
        // onInitializationFailure.
        listener.onInitializationSuccess(this, created, false)
    }
}
