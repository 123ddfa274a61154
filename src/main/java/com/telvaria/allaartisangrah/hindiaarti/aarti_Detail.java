/*
 * Shows one aarti passed in the launching Intent. It decrypts the aarti's text and title through
 * the database helper, shows the text in a custom typeface, and plays the matching raw audio with
 * a seek bar, elapsed and remaining times, a repeat toggle, text-size buttons and a separate conch
 * sound. onCreate builds both MediaPlayers before wiring the listeners, and the inner classes read
 * and write the activity's shared fields (paused, repeatOn, currentPosition, duration,
 * remainingTime). After play is pressed, ProgressUpdater reposts itself every 100 ms to sync the
 * seek bar and labels until mediaPlayer becomes null or onDestroy removes it. Interstitial ads are
 * requested when the screen opens and on back press.
 */
package com.telvaria.allaartisangrah.hindiaarti;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telvaria.allaartisangrah.R;
import com.telvaria.allaartisangrah.adapter.aartiinfo;
import com.telvaria.allaartisangrah.util.SqlLiteDbHelper;

import java.util.concurrent.TimeUnit;

public class aarti_Detail extends AppCompatActivity {
    /**
     * Item read from the "aarti" extra; its content and name are decrypted before display, and its
     * audioName picks the raw resource.
     */
    aartiinfo aarti;
    MediaPlayer mediaPlayer;
    SqlLiteDbHelper dbHelper;
    TextView contentText;
    TextView titleText;

    /**
     * Mirrors mediaPlayer's looping flag; only RepeatToggleListener flips it, and ProgressUpdater
     * reads it when the remaining time reaches zero.
     */
    boolean repeatOn=false;
    Typeface typeface;
    String audioName;
    /**
     * Both hold pixel sizes as returned by getTextSize, before they are converted back to sp.
     */
    float newTextSize=0;
    float oldTextSize=0;
    MediaPlayer shankhPlayer;
    /**
     * Used by loadAd and showAd; showAd checks it for null before use.
     */
    InterstitialAd interstitialAd;

    int audioResId=0;
    private InterstitialAd mInterstitialAd;

    ImageView repeatButton;
    ImageView decButton;
    ImageView incButton;
    ImageView shankhButton;
    ImageView playButton;
    /**
     * Last remaining time as mm:ss; the text "00:00" is how ProgressUpdater detects the end of the
     * track.
     */
    String remainingTime="00:00";
    TextView remainingText;
    TextView positionText;
    private AdView bannerAd;
    /**
     * Created with the activity on the main thread, so progressRunnable runs on the UI thread and
     * may touch views directly.
     */
    private Handler handler = new Handler();
    private SeekBar seekBar;
    /**
     * Both are milliseconds from MediaPlayer; duration is fixed in onCreate and is also the seek
     * bar's maximum.
     */
    private double currentPosition = 0;
    private double duration= 0;

    View.OnClickListener repeatClickListener=new RepeatToggleListener(this);

    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // paused starts true, so the first tap starts playback. The position is read at once
            // so the bar doesn't wait for the first tick, which runs 100 ms later and then reposts
            // itself.
            if(paused) {
                mediaPlayer.start();
                currentPosition=mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);
                handler.postDelayed(progressRunnable, 100);
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_round));
                paused=false;
            }else
            {
                // progressRunnable is not removed here, so the loop keeps ticking and keeps
                // showing the frozen position.
                mediaPlayer.pause();
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_round));
                paused=true;
                if (bannerAd != null) {
                    bannerAd.pause();
                    showAd();
                }
            }
        }
    };
    View.OnClickListener increaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getTextSize returns pixels, hence the sp conversion. Example: 48 px at scaledDensity
            // 3 becomes 50 px, set as 50/3 ≈ 16.7 sp. The check runs before adding 2, so the size
            // can end up to 2 px above 64.
            if (contentText.getTextSize() <64) {
                oldTextSize = contentText.getTextSize();
                newTextSize = oldTextSize + 2;
                contentText.setTextSize(newTextSize);
                contentText.setTextSize(pixelsToSp(getApplicationContext(),newTextSize));
            }
        }
    };

    View.OnClickListener decreaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same pixel-to-sp steps as the increase listener, shrinking 2 px at a time while the
            // size is above 22 px.
            if (contentText.getTextSize()>22) {
                oldTextSize = contentText.getTextSize();
                newTextSize = oldTextSize - 2;
                contentText.setTextSize(newTextSize);
                contentText.setTextSize(pixelsToSp(getApplicationContext(),newTextSize));
            }
        }
    };

    View.OnClickListener shankhClickListener=new ShankhClickListener(this);

    private Runnable progressRunnable = new ProgressUpdater(this);

    /**
     * Seeks only while playing; user drags still seek through SeekChangeListener whether playing
     * or not.
     */
    private void seekMediaPlayer(View view) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(((SeekBar) view).getProgress());
        }
    }

    private void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("ad", "Ad did not load");
        }
    }

    /**
     * scaledDensity includes the user's font scale, so the result fits setTextSize's sp unit; for
     * example 30 px at 2.0 gives 15 sp.
     */
    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    public void onBackClick() {
        // Both players are stopped and released before the screen finishes. The field is set to
        // null so the progress loop's null check ends it.
        if (mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (shankhPlayer!=null){
            shankhPlayer.stop();
            shankhPlayer.release();
            shankhPlayer = null;
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        if (bannerAd != null) {
            bannerAd.pause();
            showAd();
        }
    }

    @Override
    public void onBackPressed() {
        // onBackClick has already called finish, so isFinishing is true when the new interstitial
        // loads and showInterstitial skips it.
        onBackClick();
        super.onBackPressed();
        ShowFullAds();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_aarti);

        // Loading starts before any view is looked up; the ad appears whenever loading ends,
        // unless the screen is finishing.
        ShowFullAds();

        // Keeps the display awake while the lyrics are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dbHelper = new SqlLiteDbHelper(this);

        Intent intent = getIntent();
        // A missing extra yields null here, and reading aarti.audioName below would then throw.
        aarti = (aartiinfo) intent.getSerializableExtra("aarti");
        typeface = Typeface.createFromAsset(getResources().getAssets(),getResources().getString(R.string.secure1));
        // audioName must match the name of a raw audio resource. getIdentifier returns 0 when
        // nothing matches.
        audioResId = getResources().getIdentifier(aarti.audioName+"","raw",getPackageName());

        // MediaPlayer.create returns null when the resource can't be prepared, for example id 0,
        // and getDuration below would then throw.
        mediaPlayer = MediaPlayer.create(this,audioResId);
        shankhPlayer = MediaPlayer.create(this,R.raw.shankh);

        contentText = findViewById(R.id.tvContent);
        titleText = findViewById(R.id.text_title);
        positionText = findViewById(R.id.tvDuration);
        remainingText = findViewById(R.id.tvElapsed);
        playButton = findViewById(R.id.ivPlay);
        incButton = findViewById(R.id.ivInc);
        decButton = findViewById(R.id.ivDec);
        repeatButton = findViewById(R.id.ivRepeate);
        shankhButton = findViewById(R.id.ivShankh);

        // Each DecryptData call leaves its result in the helper's FinalString, so each setText
        // must directly follow its own call. Any exception is swallowed and leaves the view's text
        // as it was.
        try {
            dbHelper.DecryptData("+f5wPA5XFEbRHkUiq4hsuQ==",aarti.content+"");
            contentText.setText(dbHelper.FinalString);
            dbHelper.DecryptData("+f5wPA5XFEbRHkUiq4hsuQ==",aarti.name+"");
            titleText.setText(dbHelper.FinalString);
        }catch (Exception e){
        }
        contentText.setTypeface(typeface);
        audioName = aarti.audioName;
        // The bar's range equals the track length in ms, so a progress value can be passed
        // straight to seekTo.
        duration =  mediaPlayer.getDuration();
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setMax((int) duration);
        seekBar.setPadding(0,0,0,0);
        // The touch listener returns false, so the SeekBar still handles the drag itself.
        seekBar.setOnTouchListener( new SeekTouchListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
        playButton.setOnClickListener(playClickListener);
        incButton.setOnClickListener(increaseClickListener);
        decButton.setOnClickListener(decreaseClickListener);
        shankhButton.setOnClickListener(shankhClickListener);
        repeatButton.setOnClickListener(repeatClickListener);
        mediaPlayer.setOnCompletionListener(new PlayCompletionListener(this));
        shankhPlayer.setOnCompletionListener(new ShankhCompletionListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The pending tick is removed before the players are released, so no tick runs against a
        // released player.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (shankhPlayer != null) {
            shankhPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Starts true to match the initial play icon; changed by the play listener and by
     * ProgressUpdater at the end of a track.
     */
    boolean paused=true;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Only onBackClick runs here; the super call below still follows.
                onBackClick();
                break;
            case R.id.action_share:
                // Sends the decrypted lyrics plus a store link as plain text to any app that
                // accepts ACTION_SEND.
                Intent shareIntent =new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,contentText.getText().toString()+"\n" +
                        "Download Aarti Sangrah in Hindi Here: " +
                        "\n"+"https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each call builds a new interstitial and shows it as soon as it finishes loading, unless the
     * screen is finishing.
     */
    public void ShowFullAds() {
        // Each call replaces mInterstitialAd; the listener is attached after loadAd, and the load
        // result arrives later on the main thread.
        mInterstitialAd =new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest request=new AdRequest.Builder().build();
        mInterstitialAd.loadAd(request);
        mInterstitialAd.setAdListener(new AdListener(){
                                          @Override
                                          public void onAdLoaded() {
                                              showInterstitial();
                                          }
                                      }
        );
    }

    private void showInterstitial() {
        // isFinishing keeps an ad from opening over a screen that is already closing.
        if (mInterstitialAd.isLoaded() && !isFinishing()){
            mInterstitialAd.show();
        }
    }

    /**
     * With looping on, MediaPlayer restarts by itself and does not call the completion listener.
     */
    class RepeatToggleListener implements View.OnClickListener {
        final aarti_Detail activity;

        RepeatToggleListener(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (repeatOn) {
                repeatOn = false;
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_off));
                mediaPlayer.setLooping(false);
            } else {
                repeatOn = true;
                repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_on));
                mediaPlayer.setLooping(true);
            }
        }
    }

    class ProgressUpdater implements Runnable {
        final aarti_Detail activity;

        ProgressUpdater(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // onBackClick sets mediaPlayer to null; this tick then skips its repost, which ends
            // the loop.
            if (mediaPlayer!=null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress((int) currentPosition);
                double timeRemaining = duration - currentPosition;
                // Example: 125,400 ms left gives 2 minutes and 125 − 120 = 5 seconds, so "02:05".
                // Fractions are cut off, so "00:00" shows during the whole last second.
                remainingTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining)));
                positionText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) activity.currentPosition), TimeUnit.MILLISECONDS.toSeconds((long) activity.currentPosition) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) activity.currentPosition))));
                remainingText.setText(activity.remainingTime);
                // Reposts before the end-of-track check, so the loop keeps running after the track
                // ends.
                handler.postDelayed(this, 100);
                // Any icon set in this block is replaced by the paused check below. With repeat
                // on, paused ends false and the pause icon shows; otherwise it ends true and the
                // play icon shows. The reset to 0 holds only until the next tick reads the
                // position again.
                if (remainingTime.equals("00:00")) {
                    if (repeatOn) {
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_round));
                        paused = false;
                        seekBar.setProgress(0);
                    } else {
                        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_round));
                        paused = true;
                        seekBar.setProgress(0);
                    }
                }
                if (paused) {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_round));
                } else {
                    playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_round));
                }
            }
        }
    }

    class ShankhCompletionListener implements MediaPlayer.OnCompletionListener {
        final aarti_Detail activity;

        ShankhCompletionListener(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Swaps the animated icon set by ShankhClickListener back to the still one.
            shankhButton.setImageResource(R.drawable.ic_shankh);
        }
    }

    class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
        final aarti_Detail activity;

        PlayCompletionListener(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Resets only the icon; paused is updated by ProgressUpdater once the remaining time
            // reads "00:00".
            playButton.setImageResource(R.drawable.ic_play_round);
            if (bannerAd != null) {
                bannerAd.pause();
                showAd();
            }
        }
    }

    class ShankhClickListener implements View.OnClickListener {
        final aarti_Detail activity;

        ShankhClickListener(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // A completed player restarts from the beginning; pressing again while it plays has no
            // further effect on playback.
            shankhPlayer.start();
            shankhButton.setImageResource(R.drawable.ic_shankhanimate);
        }
    }

    class SeekTouchListener implements View.OnTouchListener {
        final aarti_Detail activity;

        SeekTouchListener(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Uses the bar's progress from before this touch is processed, then lets the event
            // pass through.
            activity.seekMediaPlayer(view);
            return false;
        }
    }

    class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
        final aarti_Detail activity;

        SeekChangeListener(aarti_Detail activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser skips the setProgress calls made by ProgressUpdater, which would otherwise
            // seek the player back every 100 ms.
            if (fromUser) {
                activity.mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
