/*
 * Base for screens that host the YouTube player and receive its initialization callback; each
 * subclass returns the Provider to initialize.
 */
package com.selvator.biblevideos.ui.activities

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubePlayer

abstract class BaseActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    protected abstract fun getProvider(): YouTubePlayer.Provider?
}
