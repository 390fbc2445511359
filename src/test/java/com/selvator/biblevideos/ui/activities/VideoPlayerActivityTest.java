/*
 * Runs the video player screen under Robolectric, started with intent extras the way a caller
 * would pass them. It checks what the screen shows, what its buttons start or copy, how bookmarks
 * last through FavoritesDatabase, and how the layout reacts to rotation and to the player's
 * fullscreen toggle. Each test opens the activity through open, which keeps the last controller in
 * a field for lifecycle and configuration steps. A click is judged by the next started activity
 * that the shadow records.
 */
package com.selvator.biblevideos.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.youtube.player.YouTubePlayerView;
import com.selvator.biblevideos.R;
import com.selvator.biblevideos.database.FavoritesDatabase;
import com.selvator.biblevideos.model.Bookmark;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * The watch link expected for video id v1, used by the share, copy and browser fallback tests.
     */
    private static final String WATCH = "http://www.youtube.com/watch?v=v1";
    /**
     * Controller of the most recent open call; a second open in the same test replaces it.
     */
    private ActivityController<VideoPlayerActivity> controller;

    /**
     * Extras come as key/value pairs after the fixed id, title, channelId and thumb, so an odd
     * count throws at extras[i + 1]. setup() runs the activity from create through resume, so the
     * screen is filled in before the test reads it.
     */
    private VideoPlayerActivity open(String id, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("id", id).putExtra("title", "Genesis").putExtra("channelId", "UC1").putExtra("thumb", "t.jpg");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Default optional extras for the description, channel name and publish time.
     */
    private VideoPlayerActivity open(String id) {
        return open(id, "desc", "In the beginning", "channel", "Bible Project", "published", "2015-03-04T10:20:30.000Z");
    }

    private String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent that the click started, or null when the click started nothing.
     */
    private Intent click(VideoPlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the label with the same relative-time call and minute granularity the screen is
     * expected to use, so the assertion holds at any current time.
     */
    private String published(long time) {
        return "Published on " + DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    @Test
    public void opensVideo() {
        VideoPlayerActivity activity = open("v1");
        assertEquals("Genesis", text(activity, R.id.video_title));
        assertEquals("In the beginning", text(activity, R.id.video_desc));
        assertEquals("Bible Project", text(activity, R.id.video_uploader));
        // 1425464430000 is the published extra as milliseconds since the epoch in UTC; the .000
        // fraction adds nothing.
        assertEquals(published(1425464430000L), text(activity, R.id.published_at));
        YouTubePlayerView player = activity.findViewById(R.id.player);
        assertEquals("v1", player.getText().toString());
        // 12 is 4 (always fullscreen in landscape) OR 8 (custom layout), using the stub's flag
        // values.
        assertEquals(12, player.getPlayer().getFullscreenControlFlags());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void missingExtrasKeepLayoutTextAndSecondsOnlyDateParses() {
        // Only the publish time is passed, and without a fraction; the description and channel are
        // absent, so the layout's own text stays.
        VideoPlayerActivity activity = open("v1", "published", "2015-03-04T10:20:30Z");
        assertEquals("", text(activity, R.id.video_desc));
        assertEquals("Uploader", text(activity, R.id.video_uploader));
        assertEquals(published(1425464430000L), text(activity, R.id.published_at));
    }

    private void assertBookmark(VideoPlayerActivity activity, String text, int icon) {
        TextView button = activity.findViewById(R.id.bookmark_video);
        assertEquals(text, button.getText().toString());
        // Index 1 is the top drawable in the left, top, right, bottom array.
        assertEquals(icon, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void bookmarksAndUnbookmarks() {
        VideoPlayerActivity activity = open("v1");
        click(activity, R.id.bookmark_video);
        assertBookmark(activity, "Bookmarked", R.drawable.ic_bookmark_black_24dp);
        // A new activity for v1 reads the row that the first one stored, while v2 has no row.
        assertBookmark(open("v1"), "Bookmarked", R.drawable.ic_bookmark_black_24dp);
        assertBookmark(open("v2"), "Bookmark", R.drawable.ic_bookmark_border_black_24dp);
        click(activity, R.id.bookmark_video);
        assertBookmark(activity, "Bookmark", R.drawable.ic_bookmark_border_black_24dp);
        // A fresh helper on the same database file confirms that the row was deleted, not just
        // that the button was relabelled.
        assertEquals(0, new FavoritesDatabase(activity).isBookmarked("v1"));
    }

    @Test
    public void databaseKeepsEachVideoApart() {
        FavoritesDatabase database = new FavoritesDatabase(RuntimeEnvironment.getApplication());
        database.addBookmark(new Bookmark("v1", "A", null, null, null, null, null));
        database.addBookmark(new Bookmark("v2", "B", null, null, null, null, null));
        database.removeBookmark("v1");
        assertEquals(0, database.isBookmarked("v1"));
        assertEquals(1, database.isBookmarked("v2"));
    }

    @Test
    public void sharesTitleAndLink() {
        Intent chooser = click(open("v1"), R.id.share_video);
        // The started intent is a chooser, and the actual send intent sits in its EXTRA_INTENT
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Genesis " + WATCH, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiesLink() {
        VideoPlayerActivity activity = open("v1");
        click(activity, R.id.copy_link);
        assertEquals(WATCH, activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Video Link Copied to Clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensInYouTube() {
        // Without the activity check, the vnd.youtube intent is recorded as started even though no
        // app here handles it.
        assertEquals(Uri.parse("vnd.youtube:v1"), click(open("v1"), R.id.open_youtube).getData());
    }

    @Test
    public void opensWatchUrlWithoutYouTubeApp() {
        VideoPlayerActivity activity = open("v1");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Only the watch URL resolves, and checkActivities(true) makes starting an unresolvable
        // intent fail, so the vnd.youtube intent cannot start and the screen must fall back to the
        // watch URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(Uri.parse(WATCH), click(activity, R.id.open_youtube).getData());
    }

    @Test
    public void opensUploaderChannel() {
        assertEquals(Uri.parse("http://www.youtube.com/channel/UC1"), click(open("v1"), R.id.video_uploader).getData());
    }

    @Test
    public void laysOutPortraitLandscapeAndFullscreen() {
        VideoPlayerActivity activity = open("v1");
        LinearLayout root = activity.findViewById(R.id.layout);
        View others = activity.findViewById(R.id.other_views);
        View player = activity.findViewById(R.id.player);
        assertEquals(LinearLayout.VERTICAL, root.getOrientation());
        // In portrait the other views get zero height along the vertical axis.
        assertEquals(0, others.getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same activity must survive the change, so the screen handles rotation itself rather
        // than being recreated.
        assertSame(activity, controller.get());
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        assertEquals(0, others.getLayoutParams().width);

        // A click on the stub view flips its fullscreen flag and calls the screen's fullscreen
        // listener with the new state.
        player.performClick();
        assertEquals(View.GONE, others.getVisibility());
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
        player.performClick();
        assertEquals(View.VISIBLE, others.getVisibility());
        // Leaving fullscreen restores the landscape sizing, with the player's width at 0 again.
        assertEquals(0, player.getLayoutParams().width);
    }

    @Test
    public void configurationChangeAfterDestroyIsIgnored() {
        VideoPlayerActivity activity = open("v1");
        controller.pause().stop().destroy();
        // The test passes if this call throws nothing; it has no assertion.
        activity.onConfigurationChanged(new Configuration());
    }
}
