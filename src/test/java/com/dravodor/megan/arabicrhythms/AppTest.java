/*
 * Drives the app's activities under Robolectric and checks what the user would see and hear.
 * MainActivity is launched through its full lifecycle, which shows the info screen on the first
 * launch of a test and the rhythm list on later ones. The list and about tests reach the info
 * screen's Start button through clickStart. The rhythm tests build RhythmActivity from an intent
 * made by rhythm(), then read its fields and shadows to check playback and animation. Preferences
 * written by one launch stay visible to the next launch within the same test.
 */
package com.dravodor.megan.arabicrhythms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts the app at its launcher, MainActivity, and follows each job through the real views. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * setup() runs create, start and resume, so the views and the action bar exist when the
     * activity is returned.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A later launch, which opens the rhythm list. */
    private static MainActivity launchList() {
        // The first launch clears the first-run flag, which the test's preferences keep, so the
        // second launch goes straight to the list.
        launch();
        return launch();
    }

    /** The info screen's Start button, which has no id. */
    private static void clickStart(MainActivity main) {
        // The button is the second child of the layout root inside the content frame; if that
        // layout order changes, this clicks some other view.
        ViewGroup content = main.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
    }

    private static ActivityController<RhythmActivity> rhythm(String notation) {
        Context context = RuntimeEnvironment.getApplication();
        // The extras are keyed by string resources, the keys RhythmActivity reads, and a fixed
        // speed of 20 is set instead of the default of 150.
        Intent intent = new Intent(context, RhythmActivity.class)
                .putExtra(context.getString(R.string.notate), notation)
                .putExtra(context.getString(R.string.speed), 20);
        return Robolectric.buildActivity(RhythmActivity.class, intent).setup();
    }

    @Test
    public void firstLaunchShowsInfoOnceAndStartShowsTheList() {
        MainActivity first = launch();
        assertNotNull(first.getSupportActionBar());
        assertNull(first.findViewById(R.id.maqsoum_button));
        // The default passed here is true, so reading false proves that the first launch wrote the
        // flag.
        assertFalse(first.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("firstRun", true));
        clickStart(first);
        assertNotNull(first.findViewById(R.id.maqsoum_button));

        // A fresh launch in the same test sees the stored flag and skips the info screen.
        assertNotNull(launch().findViewById(R.id.maqsoum_button));
    }

    @Test
    public void aboutShowsInfoAndStartReturnsToTheList() {
        MainActivity main = launchList();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // A true result means MainActivity handled the about item itself.
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_about)));
        assertNull(main.findViewById(R.id.maqsoum_button));
        clickStart(main);
        assertNotNull(main.findViewById(R.id.maqsoum_button));
    }

    @Test
    public void listButtonOpensItsRhythmAndSpeedDefaultsTo150() {
        MainActivity main = launchList();
        main.findViewById(R.id.maqsoum_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RhythmActivity.class.getName(), intent.getComponent().getClassName());
        RhythmActivity rhythm = Robolectric.buildActivity(RhythmActivity.class, intent).setup().get();
        assertEquals("Maqsoum", ((TextView) rhythm.findViewById(R.id.heading_textview)).getText().toString());
        assertEquals(main.getString(R.string.maqsoum_notation),
                ((TextView) rhythm.findViewById(R.id.notation_textview)).getText().toString());
        // The Maqsoum button's intent carries a speed of 120, while an intent without a speed
        // extra falls back to 150.
        assertEquals(120, rhythm.speed);

        Intent noSpeed = new Intent(main, RhythmActivity.class);
        assertEquals(150, Robolectric.buildActivity(RhythmActivity.class, noSpeed).setup().get().speed);
    }

    @Test
    public void playSoundsAndAnimatesEachStrokeUntilStop() throws InterruptedException {
        for (String notation : new String[] {"D-", "-T"}) {
            boolean dum = notation.contains("D");
            int sound = dum ? R.raw.dum : R.raw.tak;
            RhythmActivity rhythm = rhythm(notation).get();
            Button button = rhythm.findViewById(R.id.play_stop_button);
            button.performClick();
            assertEquals(rhythm.getString(R.string.stop), button.getText().toString());

            ShadowSoundPool pool = shadowOf(rhythm.soundPool);
            // Strokes are played from a background thread, so this polls up to 500 times at 10 ms,
            // about five seconds, before giving up.
            for (int i = 0; i < 500 && !pool.wasResourcePlayed(sound); i++) {
                Thread.sleep(10);
            }
            // Animations are posted to the main looper and only start once it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pool.wasResourcePlayed(sound));
            assertFalse(pool.wasResourcePlayed(dum ? R.raw.tak : R.raw.dum));
            View struck = rhythm.findViewById(dum ? R.id.dum : R.id.tak);
            View resting = rhythm.findViewById(dum ? R.id.tak : R.id.dum);
            assertFalse(shadowOf(struck).getAnimations().isEmpty());
            assertTrue(shadowOf(resting).getAnimations().isEmpty());

            // Stop and then Play must end this thread within one second and start a new one, not
            // leave two threads running.
            Thread first = rhythm.rhythmThread;
            button.performClick();
            button.performClick();
            first.join(1000);
            assertFalse(first.isAlive());
            assertTrue(rhythm.rhythmThread.isAlive());

            button.performClick();
            assertEquals(rhythm.getString(R.string.play), button.getText().toString());
            // The first pause lets a stroke already under way reach the pool before it is cleared,
            // so the next 200 ms must stay silent.
            Thread.sleep(100);
            pool.clearPlayed();
            Thread.sleep(200);
            assertFalse(pool.wasResourcePlayed(sound));
        }
    }

    @Test
    public void upAndPauseStopPlaybackAndFinish() {
        RhythmActivity up = rhythm("D-").get();
        assertTrue((up.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        up.findViewById(R.id.play_stop_button).performClick();
        // The home id is the Up button, which must stop the rhythm and close the screen.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertFalse(up.playingRhythm);
        assertTrue(up.isFinishing());

        ActivityController<RhythmActivity> controller = rhythm("D-");
        RhythmActivity paused = controller.get();
        paused.findViewById(R.id.play_stop_button).performClick();
        // A pause alone, with no menu action, must also stop playback and finish the activity.
        controller.pause();
        assertFalse(paused.playingRhythm);
        assertTrue(paused.isFinishing());
    }
}
