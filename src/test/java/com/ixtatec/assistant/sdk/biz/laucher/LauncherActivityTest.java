/*
 * Drives the launcher screen under Robolectric, with every network answer coming from the stub
 * server that ServerTestCase starts. Each test builds the activity through open or openGamesPanel,
 * which wait until the server's data has filled the screen. State left by a first run survives
 * destroy, so a second open in the same test shows the games panel instead of the tutorial. The
 * helpers read views by id, find a player's VideoView, ImageView and start button among its direct
 * children, and use idleFor to advance the main looper's fake clock so the screen's timers and
 * transitions fire.
 */
package com.ixtatec.assistant.sdk.biz.laucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtatec.assistant.ServerTestCase;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.download.DownloadManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends ServerTestCase {

    /**
     * Lets tests drive the lifecycle (pause, resume, destroy) of the activity opened last; open
     * replaces both fields.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;

    /** Opens the start screen and waits for the games list and the course's thumbnail. */
    private void open() throws Exception {
        // setup() runs create, start, resume and visible, so the server requests are already under
        // way when it returns.
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        // Waits for two separate answers: the card name comes from the games list, and the
        // thumbnail drawable comes from an /img/ download into the tutorial player's ImageView.
        waitFor(() -> text(R.id.txtId_ad_name).length() > 0
                && child(R.id.video_player, ImageView.class).getDrawable() != null);
    }

    /** The second start of the app shows the games panel. */
    private void openGamesPanel() throws Exception {
        open();
        // Destroying the first instance completes the first start, so the second instance opens on
        // the games panel.
        controller.pause().stop().destroy();
        open();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first direct child of the given type; nested views are not searched, and finding
     * no match fails the test with the type in the message.
     */
    private <T extends View> T child(int playerId, Class<T> type) {
        ViewGroup player = activity.findViewById(playerId);
        for (int i = 0; i < player.getChildCount(); i++) {
            if (type.isInstance(player.getChildAt(i))) {
                return type.cast(player.getChildAt(i));
            }
        }
        throw new AssertionError(type);
    }

    private VideoView video(int playerId) {
        return child(playerId, VideoView.class);
    }

    /** Clicks the player's start button and waits for the server to resolve the video. */
    private void start(int playerId) throws Exception {
        ViewGroup player = activity.findViewById(playerId);
        // The start button is taken by position, as the player's fourth child, so changing the
        // order of the player's children breaks this helper.
        player.getChildAt(3).performClick();
        // Returns once the video plays or the start button is visible again, so it also returns
        // when the server cannot resolve the video.
        waitFor(() -> video(playerId).isPlaying() || player.getChildAt(3).getVisibility() == View.VISIBLE);
    }

    private static void idleFor(int seconds) {
        // Advances only the fake clock and does not sleep, so posts due within that time run but
        // nothing waits for the server's threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstStartShowsTutorialThenGamesPanel() throws Exception {
        open();
        assertTrue(shown(R.id.layId_video_player));
        // On the first start the tutorial panel shows and the games panel is hidden, yet the first
        // card's name, button text and enabled button are already filled in.
        assertFalse(shown(R.id.lay_video_player_ad));
        assertEquals("坦克大战", text(R.id.txtId_ad_name));
        assertEquals("体验一下", text(R.id.txtId_ad_download));
        assertTrue(activity.findViewById(R.id.txtId_ad_download).isEnabled());
        // The icon and the ad player's thumbnail come from their own image downloads, after the
        // names, so the test waits for them separately.
        waitFor(() -> ((ImageView) activity.findViewById(R.id.img_ad_icon)).getDrawable() != null
                && child(R.id.video_player_ad, ImageView.class).getDrawable() != null);

        controller.pause().stop().destroy();
        open();
        assertFalse(shown(R.id.layId_video_player));
        assertTrue(shown(R.id.lay_video_player_ad));
    }

    @Test
    public void tutorialPlaysTheResolvedCourse() throws Exception {
        open();
        start(R.id.video_player);
        // The VideoView gets the URL that the server resolved for the course.
        assertTrue(shadowOf(video(R.id.video_player)).getVideoURIString().endsWith("/media/course.mp4"));

        video(R.id.video_player).stopPlayback();
        // Replay resolves the video again through the server and plays it, hence the wait.
        activity.findViewById(R.id.txtId_video_learn_play_back).performClick();
        waitFor(() -> video(R.id.video_player).isPlaying());

        // With the server gone, resolving fails: the video stays stopped and the thumbnail shows
        // over the player again.
        server.stop();
        video(R.id.video_player).stopPlayback();
        start(R.id.video_player);
        assertFalse(video(R.id.video_player).isPlaying());
        assertTrue(child(R.id.video_player, ImageView.class).getVisibility() == View.VISIBLE);
    }

    @Test
    public void panelsToggleAndFinishedTutorialTogglesBack() throws Exception {
        open();
        // Finishing the tutorial swaps panels with a delay: the games panel shows at once, the
        // tutorial panel hides only after 1 s, and the reopen button is unclickable until then.
        activity.findViewById(R.id.txtId_learn_mod_over).performClick();
        assertFalse(activity.findViewById(R.id.txtId_open_learnVideo).isClickable());
        assertTrue(shown(R.id.lay_video_player_ad));
        idleFor(1);
        assertFalse(shown(R.id.layId_video_player));
        assertTrue(shown(R.id.txtId_open_learnVideo_txt));
        assertTrue(activity.findViewById(R.id.txtId_open_learnVideo).isClickable());

        activity.findViewById(R.id.txtId_open_learnVideo).performClick();
        assertTrue(shown(R.id.layId_video_player));
        idleFor(1);
        assertFalse(shown(R.id.lay_video_player_ad));
        assertFalse(shown(R.id.txtId_open_learnVideo_txt));

        start(R.id.video_player);
        // Calls the completion listener directly, as if the course had played to its end; that
        // swaps back to the games panel just as the finish button does.
        shadowOf(video(R.id.video_player)).getOnCompletionListener().onCompletion(null);
        idleFor(1);
        assertTrue(shown(R.id.lay_video_player_ad));
        assertFalse(shown(R.id.layId_video_player));
    }

    @Test
    public void cardsRotateWhileVisible() throws Exception {
        openGamesPanel();
        // Cards rotate every 6 s through the three games and wrap back to the first.
        idleFor(6);
        assertEquals("消消乐", text(R.id.txtId_ad_name));
        idleFor(6);
        assertEquals("赛车", text(R.id.txtId_ad_name));
        idleFor(6);
        assertEquals("坦克大战", text(R.id.txtId_ad_name));

        // While paused, rotation stops: 12 s would be two steps, yet the card stays the same;
        // after resume the next step comes 6 s later.
        controller.pause();
        idleFor(12);
        assertEquals("坦克大战", text(R.id.txtId_ad_name));
        controller.resume();
        idleFor(6);
        assertEquals("消消乐", text(R.id.txtId_ad_name));

        // While the ad video plays, rotation is held, so the card stays the same.
        start(R.id.video_player_ad);
        idleFor(12);
        assertEquals("消消乐", text(R.id.txtId_ad_name));
    }

    @Test
    public void installedGameIsShownInstalledAndDisabled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ixtatec.game.match";
        // Installing the second card's package before open makes that card show its installed text
        // with the button disabled.
        shadowOf(activityPackageManager()).installPackage(installed);
        openGamesPanel();
        idleFor(6);
        assertEquals("消消乐", text(R.id.txtId_ad_name));
        assertEquals("已安装", text(R.id.txtId_ad_download));
        assertFalse(activity.findViewById(R.id.txtId_ad_download).isEnabled());
    }

    private static android.content.pm.PackageManager activityPackageManager() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    @Test
    public void adVideoMasksAndNextCards() throws Exception {
        openGamesPanel();
        start(R.id.video_player_ad);
        VideoView video = video(R.id.video_player_ad);
        // The first card's video is resolved, and the tracker logs a parse success for list
        // position 0.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/tank.mp4"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("onParseSuccess")
                && log.msg.contains("param_list_position=0")));

        // Tapping the playing ad video pauses it behind the pause mask; the continue button
        // removes the mask and resumes playback.
        video.performClick();
        assertTrue(shown(R.id.layId_ad_mask_container_for_pause));
        activity.findViewById(R.id.txtId_play_for_pause_goon_play).performClick();
        assertFalse(shown(R.id.layId_ad_mask_container_for_pause));
        assertTrue(video.isPlaying());

        // Completion shows the end mask, whose replay button resolves the same card's video again
        // and plays it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(shown(R.id.layId_ad_mask_container));
        activity.findViewById(R.id.txtId_play_back).performClick();
        waitFor(video::isPlaying);
        assertFalse(shown(R.id.layId_ad_mask_container));

        // The next button on the pause mask moves to the second card and closes the mask.
        video.performClick();
        activity.findViewById(R.id.txtId_play_next_for_pause).performClick();
        assertEquals("消消乐", text(R.id.txtId_ad_name));
        assertFalse(shown(R.id.layId_ad_mask_container_for_pause));

        start(R.id.video_player_ad);
        // A playback error also moves on to the next card, here the third.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("赛车", text(R.id.txtId_ad_name));

        // The third card's video is one that the server can't resolve.
        start(R.id.video_player_ad);
        // When resolving fails, the card also moves on, wrapping back to the first.
        assertEquals("坦克大战", text(R.id.txtId_ad_name));
    }

    @Test
    public void downloadStartsAndOpensTheList() throws Exception {
        openGamesPanel();
        // One click both enqueues a DownloadManager request for the card's apk and starts
        // DownloadManagerActivity.
        activity.findViewById(R.id.txtId_ad_download).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), next.getComponent().getClassName());

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/apk/tank.apk"));
        // The device's downloader takes the download up.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);

        // The list activity is built from the very intent the launcher started, and each of its
        // rows reads as the game name, two spaces, then the status text.
        DownloadManagerActivity list = Robolectric.buildActivity(DownloadManagerActivity.class, next).setup().get();
        // The ListView is taken as the first child of the content view.
        ListView rows = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("坦克大战  下载中", rows.getAdapter().getItem(0));
    }

    @Test
    public void mobileDataPausesTutorialAndAsks() throws Exception {
        open();
        start(R.id.video_player);
        VideoView video = video(R.id.video_player);

        // Runs twice on the same playing video: the positive button must resume it and the
        // negative must leave it stopped. The second round needs a new dialog to appear.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            // The connectivity broadcast is sent by hand after the network is set to mobile data,
            // and the idle lets the receiver run and show the dialog.
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(video.isPlaying());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, video.isPlaying());
        }
    }

    @Test
    public void noGamesBreakNothing() throws Exception {
        // With the server stopped before open, the list never loads. 7 s outlasts one rotation
        // step, the name stays empty, the download button starts nothing, and a further lifecycle
        // round must not throw.
        server.stop();
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        idleFor(7);
        assertEquals("", text(R.id.txtId_ad_name));
        activity.findViewById(R.id.txtId_ad_download).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void backStopsThePlayingVideoThenLeaves() throws Exception {
        open();
        start(R.id.video_player);
        // The first back press only stops the playing video and keeps the activity open; the
        // second finishes it.
        activity.onBackPressed();
        assertFalse(video(R.id.video_player).isPlaying());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // After destroy, no broadcast receiver may remain registered with the application.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        assertEquals(0, receivers);
    }
}
