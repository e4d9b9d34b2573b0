package com.dravodor.megan.arabicrhythms;

import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class RhythmActivity extends AppCompatActivity {
    String rhythm;
    String notation;
    int speed;
    volatile boolean playingRhythm = false;
    /** The thread now playing; an older one exits at its next check, so a quick restart plays once. */
    volatile Thread rhythmThread;
    SoundPool soundPool;
    /**
     * These stay -1 until loadSounds stores the sample IDs returned by SoundPool.load.
     */
    int playDum = -1;
    int playTak = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rhythm);
        //make the title and notation
        Intent intent = getIntent();
        rhythm = intent.getStringExtra(getString(R.string.rhythm));
        notation = intent.getStringExtra(getString(R.string.notate));
        // Speed falls back to 150 ms per character when the caller supplies none.
        speed = intent.getIntExtra(getString(R.string.speed), 150);

        TextView heading = findViewById(R.id.heading_textview);
        heading.setText(rhythm);

        TextView dumTaks = findViewById(R.id.notation_textview);
        dumTaks.setText(notation);


        loadSounds();
    }


    /**
     * This toggles playback. Stopping only clears the flag, and the playing thread exits at its
     * next check.
     */
    public void startRhythm(View view) {
        Button playStopButton = findViewById(R.id.play_stop_button);

        if (playingRhythm){
            playingRhythm = false;
            playStopButton.setText(getString(R.string.play));
        } else {

            //play the rhythm with the sounds and animation, and change the button text.
            playingRhythm = true;
            playStopButton.setText(getString(R.string.stop));
            // we pass the ImageViews etc to the threads below.
            final ImageView dum = findViewById(R.id.dum);
            final ImageView tak = findViewById(R.id.tak);
            // create the animations we will run
            final Animation thump = AnimationUtils.loadAnimation(this, R.anim.drum_beat);
            // Each ImageView gets its own Animation instance, loaded from the same resource, so a
            // dum and a tak can animate independently.
            final Animation hit = AnimationUtils.loadAnimation(this, R.anim.drum_beat);
            // make runnables to call the animations
            Runnable runDum = new Runnable() {
                @Override
                public void run() {
                    dum.startAnimation(thump);
                }
            };
            Runnable runTak = new Runnable() {
                @Override
                public void run() {
                    tak.startAnimation(hit);
                }
            };
            //Make a runnable that will call the sounds and animations as well as keep the right time.
            Runnable runRhythm = new Runnable() {
                @Override
                public void run() {

                    // The notation repeats until the flag is cleared or a newer thread takes over.
                    // The inner loop also checks, so stopping does not wait for the end of the pattern.
                    while(playingRhythm && rhythmThread == Thread.currentThread()) {
                        for (int i = 0; i <= notation.length()-1 && playingRhythm == true
                                && rhythmThread == Thread.currentThread(); i++) {
                            // initialize variables to check time
                            long startTime;
                            long timeTaken;
                            long timeToSleep;
                            char beat = notation.charAt(i);

                            //play the appropriate sound
                            switch (beat) {
                                // Characters other than D or T play nothing but still take a full
                                // slot, so they act as rests.
                                case 'D':
                                    runOnUiThread(runDum);
                                    soundPool.play(playDum, 1, 1, 1, 0, 0.4f);

                                    break;
                                case 'T':
                                    runOnUiThread(runTak);
                                    soundPool.play(playTak, 0.3f, 0.3f, 1, 0, 1.0f);

                                    break;

                            }

                            // calculate the times and sleep
                            //set the start time to current time
                            startTime = System.currentTimeMillis();

                            // Polling in 10 ms steps against a start timestamp keeps the slot near
                            // speed milliseconds, whatever the time spent in play(). The slot can
                            // overrun by up to one sleep.
                            do {
                                //see how many milliseconds have passed since the start time.
                                timeTaken = System.currentTimeMillis() - startTime;
                                timeToSleep = speed - timeTaken;

                                try {
                                    Thread.sleep(10); //sleep for 1/100 second
                                } catch (InterruptedException e) {
                                    // An interrupt is only logged, and the timing loop carries on.
                                    Log.w("RhythmActivity", "Couldn't sleep for 10 milliseconds");
                                }
                            } while (timeToSleep >=0);
                        }
                    }

                }
            };

            //Make a thread to do the above.
            rhythmThread = new Thread(runRhythm);
            rhythmThread.start();

        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            //if it is back
            case android.R.id.home:
                playingRhythm = false;
                soundPool.release();
                break;
            default:
                break;
        }

        // This runs for every menu item, not only Home.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        playingRhythm = false;
        soundPool.release();
        // Pause releases the SoundPool, and only onCreate loads sounds. Finishing here makes sure
        // a fresh activity with newly loaded sounds is used next time.
        finish();
    }
    //soundpool things
    public void loadSounds() {
        // This allows up to 10 overlapping streams. Loading is asynchronous, so the returned IDs
        // exist before the samples are ready.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        playDum = soundPool.load(this, R.raw.dum, 1);
        playTak = soundPool.load(this, R.raw.tak, 1);


    }

}
