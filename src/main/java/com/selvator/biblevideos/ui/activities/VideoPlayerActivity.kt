/*
 * Plays one YouTube video whose details arrive as intent extras, and shows its title, description,
 * channel, publish time and buttons to bookmark, share, copy the link, open it in YouTube or visit
 * the channel. onCreate reads the extras, reads the bookmark state from FavoritesDatabase, wires
 * the buttons and starts player initialization; onInitializationSuccess then keeps the player,
 * sets its fullscreen flags and registers this activity as its fullscreen listener. Fullscreen
 * toggles and configuration changes both end in updateLayout, which sizes the player and the other
 * views from the fullscreen field and the current orientation.
 */
package com.selvator.biblevideos.ui.activities

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.selvator.biblevideos.R
import com.selvator.biblevideos.database.FavoritesDatabase
import com.selvator.biblevideos.model.Bookmark
import kotlinx.android.synthetic.main.activity_video_player.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.TimeZone

class VideoPlayerActivity : BaseActivity(), YouTubePlayer.OnFullscreenListener {

    private var rootLayout: LinearLayout? = null
    private var playerView: YouTubePlayerView? = null
    private var youTubePlayer: YouTubePlayer? = null
    private var otherViews: View? = null

    private var title: String? = null
    private var videoId: String? = null
    private var channelId: String? = null
    private var thumbnailUrl: String? = null
    private var publishedAt: String? = null
    private var fullscreen: Boolean = false

    /**
     * Holds 0 when the video is not bookmarked and 1 when it is; the click handler acts only on
     * these two values and flips between them after each database write.
     */
    private var bookmarkState: Int = 0

    /**
     * Reassigned to a new FavoritesDatabase for each read or write and closed right after, so no
     * connection stays open between clicks.
     */
    private var database: FavoritesDatabase? = null

    /**
     * Tries the vnd.youtube URI first so an app that handles it can open the video; if no activity
     * resolves it, startActivity throws ActivityNotFoundException and the web watch URL is opened
     * instead. Both paths need a non-null videoId.
     */
    private fun openInYouTube() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId!!)))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId!!)))
        }

    }

    /**
     * Puts the web watch URL on the clipboard as a plain-text clip and confirms with a short
     * toast.
     */
    private fun copyLink() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Video_Url", "http://www.youtube.com/watch?v=" + videoId!!)
        clipboard.primaryClip = clip
        Toast.makeText(this, "Video Link Copied to Clipboard", Toast.LENGTH_SHORT).show()
    }

    private fun shareVideo() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = title + " http://www.youtube.com/watch?v=" + videoId
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Checkout this Video")
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }

    /**
     * Fullscreen makes the player fill the root and hides the other views. Otherwise landscape
     * puts the player and the other views side by side in a horizontal row with the player
     * weighted 1, and portrait stacks them vertically with the player at full width and its
     * natural height.
     */
    private fun updateLayout() {
        val playerParams = playerView!!.layoutParams as LinearLayout.LayoutParams
        if (fullscreen) {
            playerParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            playerParams.height = LinearLayout.LayoutParams.MATCH_PARENT
            otherViews!!.visibility = View.GONE
        } else {
            otherViews!!.visibility = View.VISIBLE
            val otherViewsParams = otherViews!!.layoutParams
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    otherViewsParams.width = 0
                    // Copies the width just set on the other views, so here both are 0 and the
                    // player's share of the row comes from its weight.
                    playerParams.width = otherViewsParams.width
                    playerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    otherViewsParams.height = LinearLayout.LayoutParams.MATCH_PARENT
                    playerParams.weight = 1f
                    rootLayout!!.orientation = LinearLayout.HORIZONTAL
                }
                else -> {
                    otherViewsParams.width = LinearLayout.LayoutParams.MATCH_PARENT
                    // Copies MATCH_PARENT from the other views, so the player spans the full width
                    // in portrait.
                    playerParams.width = otherViewsParams.width
                    playerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    playerParams.weight = 0f
                    otherViewsParams.height = 0
                    rootLayout!!.orientation = LinearLayout.VERTICAL
                }
            }
        }
    }

    /**
     * Called by the player library once the view set up in onCreate is ready; until then
     * youTubePlayer stays null.
     */
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer,
                                                      wasRestored: Boolean) {
        youTubePlayer = player
        // With the custom-layout flag the player does not rearrange the screen itself when
        // entering fullscreen; onFullscreen calls updateLayout to do it.
        player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT)

        val flags = player.getFullscreenControlFlags()
        // The orientation is fixed only now, after the player exists.
        requestedOrientation = defaultOrientation
        // ORs the flag into the value read from the player, so bits that were already set stay set.
        player.setFullscreenControlFlags(flags or YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE)

        player.setOnFullscreenListener(this)

        // When wasRestored is true the player brings back its earlier state, so the video is cued
        // only on a fresh start; cueVideo loads it without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId)
        }
    }

    /**
     * Stores the new state before updateLayout, which reads the field.
     */
    override fun onFullscreen(isFullscreen: Boolean) {
        fullscreen = isFullscreen
        updateLayout()
    }

    override fun getProvider(): YouTubePlayer.Provider? {
        return playerView
    }

    /**
     * The null check skips updateLayout after onDestroy has cleared playerView, since updateLayout
     * dereferences it with !!.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        if (playerView != null) {
            updateLayout()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)

        rootLayout = findViewById<LinearLayout>(R.id.layout)
        playerView = findViewById<YouTubePlayerView>(R.id.player)
        otherViews = findViewById(R.id.other_views)

        title = intent.getStringExtra("title")
        videoId = intent.getStringExtra("id")
        val description = intent.getStringExtra("desc")
        val channelName = intent.getStringExtra("channel")
        channelId = intent.getStringExtra("channelId")
        thumbnailUrl = intent.getStringExtra("thumb")
        publishedAt = intent.getStringExtra("published")

        database = FavoritesDatabase(baseContext)
        // Reads the stored state before the connection is closed; the button starts as "Bookmark"
        // unless this returns 1.
        bookmarkState = database!!.isBookmarked(videoId)
        database!!.close()

        if (bookmarkState == 1){
            bookmark_video.text = "Bookmarked"
            bookmark_video.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bookmark_black_24dp),null, null)
        }

        // Each branch writes the database first and only then updates the button and
        // bookmarkState, so the field follows the last completed write.
        bookmark_video.setOnClickListener {
            if(bookmarkState == 0){
                database = FavoritesDatabase(baseContext)

                val bookmark = Bookmark(videoId, title, description, thumbnailUrl, channelName, channelId, publishedAt)
                database!!.addBookmark(bookmark)
                database!!.close()

                bookmark_video.text = "Bookmarked"
                bookmark_video.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bookmark_black_24dp),null, null)
                bookmarkState = 1
                Toast.makeText(this, "Video added to Favorites", Toast.LENGTH_SHORT).show()
            }else if(bookmarkState == 1) {
                database = FavoritesDatabase(baseContext)
                database!!.removeBookmark(videoId)
                database!!.close()
                bookmark_video.text = "Bookmark"
                bookmark_video.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(R.drawable.ic_bookmark_border_black_24dp),null, null)
                bookmarkState = 0
                Toast.makeText(this, "Video removed from Favorites", Toast.LENGTH_SHORT).show()

            }
        }

        share_video.setOnClickListener { shareVideo() }

        copy_link.setOnClickListener { copyLink() }

        open_youtube.setOnClickListener { openInYouTube() }

        video_uploader.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/" + channelId)))
        }

        if (publishedAt != null) {
            // Stays 0 if parsing fails, so the text is then measured from the start of epoch time.
            var parsed = 0L
            // The times end in 'Z', so the zone is fixed to GMT. Parsing stops after the seconds:
            // "2015-03-04T10:20:30.000Z" and "2015-03-04T10:20:30Z" both parse; a time that
            // doesn't start in this form throws ParseException.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            format.timeZone = TimeZone.getTimeZone("GMT")
            try {
                parsed = format.parse(publishedAt).time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val now = System.currentTimeMillis()
            Log.d("Time", publishedAt)
            // The relative span is rounded to whole minutes at the least, e.g. a time three hours
            // before now gives "Published on 3 hours ago".
            published_at.text = "Published on " + DateUtils.getRelativeTimeSpanString(parsed, now, DateUtils.MINUTE_IN_MILLIS).toString()
        }

        video_title.text = title
        if (description != null) {
            video_desc.text = description
        }
        if (channelName != null) {
            video_uploader.text = channelName
        }

        video_uploader.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/channel/" + channelId!!)))
        }

        // Initializes the player view with the developer key.
        playerView!!.initialize("YOUR_YOUTUBE_API_KEY", this)

        // Runs before the player is ready, with fullscreen still false, so the views fit the
        // current orientation from the first frame.
        updateLayout()
    }

    /**
     * Clearing playerView lets onConfigurationChanged tell that the activity has been torn down.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (playerView != null) {
            playerView!!.invalidate()
            playerView = null
        }
    }

    companion object {

        init {
            // Runs once when the class is initialized, before any instance inflates its layout, so
            // vector drawables can be loaded from resources through AppCompat.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        // Orientation requested once the player is initialized
        private val defaultOrientation: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Sensor portrait lets the device flip between normal and upside-down portrait; older
            // versions get fixed portrait.
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
