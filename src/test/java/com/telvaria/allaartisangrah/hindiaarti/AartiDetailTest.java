/*
 * Robolectric tests for the aarti_Detail screen, reached as a user would by tapping the second row
 * of the main list. Setup fixes every sound at 3 s, so the playback, timing and conch checks are
 * deterministic. Tests drive the screen through clicks and touches, then advance the paused main
 * looper so that the activity's delayed work runs. They also read the activity's mediaPlayer and
 * shankhPlayer fields directly.
 */
package com.telvaria.allaartisangrah.hindiaarti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvaria.allaartisangrah.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AartiDetailTest {

    aarti_Detail activity;

    /**
     * The last test calls this again to build a fresh activity, which replaces the field.
     */
    @Before
    public void openSecondAarti() throws Exception {
        // The host's part: every raw sound here lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Row 1 is the second row, whose intent carries the aarti with id "2".
        Intent intent = MainActivityTest.tap(MainActivityTest.launch(), 1);
        activity = Robolectric.buildActivity(aarti_Detail.class, intent).setup().get();
        // Runs whatever the activity posted while starting, so each test begins from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int icon(int id) {
        // Icons are compared by the drawable resource the ImageView was created from, not by
        // pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void advance(int millis) {
        // Moves the main looper's clock forward and runs every task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheAartiAwakeWithUpAndShare() {
        // DecryptData throws, so both views keep the layout's placeholder text.
        assertEquals(activity.getString(R.string.encoded), text(R.id.tvContent));
        assertEquals(activity.getString(R.string.encoded), text(R.id.text_title));
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() != null);
        assertEquals("Share", toolbar.getMenu().findItem(R.id.action_share).getTitle().toString());
    }

    @Test
    public void playFollowsTheSoundAndPauses() {
        click(R.id.ivPlay);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_round, icon(R.id.ivPlay));
        advance(1150);
        assertEquals("00:01", text(R.id.tvDuration));
        assertEquals("00:01", text(R.id.tvElapsed));
        int progress = ((SeekBar) activity.findViewById(R.id.seek_bar)).getProgress();
        // A range rather than an exact value, because the bar holds the position from its last
        // update at or before 1150 ms.
        assertTrue(progress >= 1000 && progress <= 1150);

        click(R.id.ivPlay);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_round, icon(R.id.ivPlay));

        // Played to its end without repeat, the button offers play again.
        click(R.id.ivPlay);
        // Paused near 1150 ms, the sound has about 1850 ms left, so 2000 ms carries it past its
        // 3000 ms end.
        advance(2000);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_round, icon(R.id.ivPlay));
    }

    @Test
    public void onlyTheUserMovesThePlayer() {
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // A progress change made by code must not seek the player, which stays at 0.
        seekBar.setProgress(500);
        advance(0);
        assertEquals(0, activity.mediaPlayer.getCurrentPosition());
        // A user's touch in the middle of the bar.
        float x = seekBar.getWidth() / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        advance(0);
        // The middle of a bar spanning the 3000 ms sound is 1500 ms, and the 100 ms tolerance
        // absorbs the bar's padding.
        assertEquals(1500, activity.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void repeatTogglesIconAndLooping() {
        click(R.id.ivRepeate);
        assertEquals(R.drawable.ic_repeat_on, icon(R.id.ivRepeate));
        assertTrue(activity.mediaPlayer.isLooping());
        click(R.id.ivRepeate);
        assertEquals(R.drawable.ic_repeat_off, icon(R.id.ivRepeate));
        assertFalse(activity.mediaPlayer.isLooping());
    }

    @Test
    public void conchAnimatesUntilItEnds() {
        click(R.id.ivShankh);
        assertTrue(activity.shankhPlayer.isPlaying());
        assertEquals(R.drawable.ic_shankhanimate, icon(R.id.ivShankh));
        // 3100 ms is just past the 3 s conch sound, so the still icon is back.
        advance(3100);
        assertEquals(R.drawable.ic_shankh, icon(R.id.ivShankh));
    }

    @Test
    public void textSizeStepsWithinItsLimits() {
        TextView content = activity.findViewById(R.id.tvContent);
        float start = content.getTextSize();
        click(R.id.ivInc);
        // Each step adds 2 px. Thirty more clicks would pass the top, so the size stops at 64, and
        // thirty decreases stop at 22.
        assertEquals(start + 2, content.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) {
            click(R.id.ivInc);
        }
        assertEquals(64, content.getTextSize(), 0.01);
        for (int i = 0; i < 30; i++) {
            click(R.id.ivDec);
        }
        assertEquals(22, content.getTextSize(), 0.01);
    }

    @Test
    public void shareSendsTheTextAndTheStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        String shared = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the content, a newline, and the store link at the end.
        assertTrue(shared.startsWith(text(R.id.tvContent) + "\n"));
        assertTrue(shared.endsWith("https://play.google.com/store/apps/details?id=com.telvaria.allaartisangrah"));
    }

    @Test
    public void backAndUpReleaseThePlayersAndFinish() throws Exception {
        click(R.id.ivPlay);
        MediaPlayer player = activity.mediaPlayer;
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertNull(activity.mediaPlayer);
        // END means the player was released, not only stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        openSecondAarti();
        click(R.id.ivShankh);
        click(R.id.ivPlay);
        click(R.id.ivPlay);
        // The players are released on back even when the main sound is paused.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(activity.mediaPlayer);
        assertNull(activity.shankhPlayer);
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

        // Rotated while playing.
        openSecondAarti();
        click(R.id.ivPlay);
        player = activity.mediaPlayer;
        activity.recreate();
        // The 200 ms lets the old instance's teardown run before its player is checked.
        advance(200);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
