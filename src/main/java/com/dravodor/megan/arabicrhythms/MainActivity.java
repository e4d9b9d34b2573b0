/*
 * Chooses the first screen and launches the rhythm player. On create, a private preference flag
 * makes the first launch show the info layout and every later launch show the main layout. The
 * info and main layouts are swapped inside this one activity, by startApp and by the About menu
 * item. goToRhythm maps the tapped button to a rhythm name, notation and speed, passes them as
 * extras under resource-string keys, and starts RhythmActivity.
 */
package com.dravodor.megan.arabicrhythms;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag defaults to true when the key is absent, so a fresh install reads true.
        SharedPreferences settings = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean firstRun = settings.getBoolean("firstRun", true);

        if (firstRun) {
            SharedPreferences.Editor editor = settings.edit();
            // The flag is cleared before the info screen is shown, so the info screen appears only
            // once even if the user never taps start.
            editor.putBoolean("firstRun", false);
            editor.apply();
            setContentView(R.layout.activity_info);
        } else
        setContentView(R.layout.activity_main);
    }

    /**
     * Swaps the layout in place and adds no back-stack entry, so Back does not return to the info
     * screen.
     */
    public void startApp(View view){
        setContentView(R.layout.activity_main);
    }
    public void goToRhythm(View v){

        Intent intent = new Intent(getApplicationContext(), RhythmActivity.class);
        switch (v.getId()) {

            case R.id.maqsoum_button:
                intent.putExtra(getString(R.string.rhythm), getString(R.string.maqsoum));
                intent.putExtra(getString(R.string.notate), getString(R.string.maqsoum_notation));
                // RhythmActivity waits about this many milliseconds after each notation character,
                // so 120 gives roughly 120 ms per step. It falls back to 150 when the extra is
                // absent.
                intent.putExtra(getString(R.string.speed), 120);
                break;

            case R.id.saiidi_button:
                intent.putExtra(getString(R.string.rhythm), getString(R.string.saiidi));
                intent.putExtra(getString(R.string.notate), getString(R.string.saiidi_notation));
                intent.putExtra(getString(R.string.speed), 120);
                break;

            case R.id.zar_button:
                intent.putExtra(getString(R.string.rhythm), getString(R.string.zar));
                intent.putExtra(getString(R.string.notate), getString(R.string.zar_notation));
                intent.putExtra(getString(R.string.speed), 130);
                break;

            case R.id.malfuf_button:
                intent.putExtra(getString(R.string.rhythm), getString(R.string.malfuf));
                intent.putExtra(getString(R.string.notate), getString(R.string.malfuf_notation));
                intent.putExtra(getString(R.string.speed), 120);
                break;

            case R.id.ciftetelli_button:
                intent.putExtra(getString(R.string.rhythm), getString(R.string.ciftetelli));
                intent.putExtra(getString(R.string.notate), getString(R.string.ciftetelli_notation));
                intent.putExtra(getString(R.string.speed), 300);
                break;

            // An unmatched id still starts RhythmActivity, but with no extras, so its rhythm and
            // notation are null and its speed is 150.
            default:
                break;
        }

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            // Reuses the info layout in place, and its start button returns to the main layout
            // through startApp.
            setContentView(R.layout.activity_info);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
