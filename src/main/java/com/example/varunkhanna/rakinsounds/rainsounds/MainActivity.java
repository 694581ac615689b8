/*
 * Runs a one-screen ambient sound player. Each sound button's handler releases the previous
 * MediaPlayer, creates a looping one from a raw clip and switches the play indicator to its pause
 * state. The stop handler stops playback and restores the play indicator. onCreate sets up the
 * toolbar, the navigation drawer, the rating prompt and a volume seek bar that writes straight to
 * the music stream. The shared state is one player field plus a flag that becomes true once a
 * player exists, and the sound handlers, the stop handler and onDestroy all check it before
 * touching the player.
 */
package com.example.varunkhanna.rakinsounds.rainsounds;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import hotchemi.android.rate.AppRate;

import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static int SPLASH_TIME_OUT = 4000;
    /**
     * The one player that the sound handlers, the stop handler and onDestroy share; each sound
     * click replaces it.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Set true when the first player is created and never set back to false here, so it means "a
     * player exists" rather than "audio is audible" (stop leaves it true).
     */
    boolean mMediaplayerplaying;
    private AdView mAdView;
    TextView playingText;
    SeekBar sb;
    /**
     * Kept as a field because the seek bar listener below uses it after onCreate returns.
     */
    AudioManager am;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // check network connectivity
            if (this.haveNetwork() ) {
            }
            else if (!this.haveNetwork() ){
                // Reached when haveNetwork is false, for example with no active network or with a
                // connected network that is neither Wi-Fi nor mobile.
                Toast.makeText(this, "Network connection is not available", Toast.LENGTH_SHORT).show();
           }





        //define Rate Button
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .monitor();

        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState runs after the listener is added so the toolbar's drawer icon matches the
        // drawer's current open or closed state.
        toggle.syncState();



        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // find the playing label and the volume seekbar
        playingText = findViewById(R.id.playText);
        sb = findViewById(R.id.skVolume);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mediaStreamMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolumeMediaStream = am.getStreamVolume(AudioManager.STREAM_MUSIC);


        // Matching the bar's range to the stream's range lets progress map one-to-one onto volume
        // steps, e.g. max 15 gives 16 positions from 0 to 15.
        sb.setMax(mediaStreamMax);
        sb.setProgress(currentVolumeMediaStream);
        // The listener is attached only after setProgress, so the initial progress value does not
        // trigger a volume write.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 changes the music stream volume without showing the system volume panel;
                // the user's drags and programmatic changes both pass through here.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                        0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * Returns true only for a connected active network whose type is Wi-Fi or mobile, so a
     * connected Ethernet network still yields false, as does no active network at all.
     */
    public boolean haveNetwork(){
        boolean haveConnectWifi = false;
        boolean haveConnectMobile = false;

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()){
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                haveConnectWifi = true;
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                haveConnectMobile = true;
        }

        return  haveConnectWifi || haveConnectMobile ;
    }
    /**
     * On API 17 and up the tag is lowercased and set with setLocale; older versions assign the
     * locale field with an uppercased tag, e.g. "EN" becomes "en" on newer devices.
     * updateConfiguration then applies it to this activity's resources.
     */
    private void setApplocale(String lang){
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration conf = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        }
        else {
            conf.locale  = new Locale(lang.toUpperCase());
        }
        resources.updateConfiguration(conf,dm);
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press, so the first press closes it and only a later press
        // leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The sounds entry does nothing because this activity is already that page; only the
        // drawer close below runs for it.
        if (id == R.id.nav_rainsounds) {
            // already on the main sounds page
        } else if (id == R.id.nav_reportproblem) {
            // send email to report problem
            Intent mailitem = new Intent(Intent.ACTION_SEND);
            mailitem.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@rainsounds.example"});

            mailitem.putExtra(Intent.EXTRA_SUBJECT,
                    "Relax Rain Sounds - Report Problem");
            mailitem.putExtra(
                    Intent.EXTRA_TEXT,
                    "I want to report problem in this app - ");

            // The message/rfc822 type steers the chooser toward apps that can send email.
            mailitem.setType("message/rfc822");

            startActivity(Intent.createChooser(mailitem, "Choose an Email client"));
        } else if (id == R.id.nav_ratereview) {
            // open Rate and Review in the Google Play market
            try {
                // The market scheme opens an installed store app; if no app handles it,
                // ActivityNotFoundException sends control to the web URL for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.getPackageName())));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
            }

        }

        // Every branch ends here, so the drawer closes even for the no-op entry, and returning
        // true marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    //region Sound Click

    public void imgcityRain_click(View view) {
        // The flag is true only after a player has been created, so the first click skips release
        // and never touches an unset player. Releasing first stops the old loop and frees it.
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.cityrain);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    /**
     * Same release, create, start and loop sequence as the city rain handler, with the crackling
     * fire clip.
     */
    public void imgcracklingFire_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.cracklingfire);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    /**
     * Each remaining handler repeats that sequence with its own raw clip; only the resource ID
     * differs.
     */
    public void imgcrickets_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.cricketsinrain);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }


    public void imgfrog_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.frogsinrain);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    public void imgocean_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.ocean);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    public void imgcoffeeshop_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.coffeeshop);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    public void imgthinroof_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.raindropsthinroof);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }


    public void imgmetalroof_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.raindropsmetalroof);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    public void imgwindow_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.rainonwindow);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    /**
     * A click on the sound already playing still releases and recreates the player, so that clip
     * restarts from the beginning.
     */
    public void imgrain_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }

        mMediaPlayer = MediaPlayer.create(this, R.raw.rain);
        mMediaPlayer.start();
        mMediaPlayer.setLooping(true);

        mMediaplayerplaying = true ;
        changePlayImage();
    }

    /**
     * Shows that a sound is playing by switching the icon to pause and the label to the menuPause
     * text; every sound handler calls it after starting playback.
     */
    public void changePlayImage() {
        ImageView imgPlay = findViewById(R.id.imgPlay);
        imgPlay.setImageResource(R.drawable.pause);
        playingText.setText(getResources().getText(R.string.menuPause));
    }

    /**
     * Stopping keeps the player object and leaves the flag true, so the next sound click still
     * releases this stopped player before creating a new one. The icon and label switch back to
     * play even if nothing was ever started.
     */
    public void imgstop_click(View view) {
        if (mMediaplayerplaying){
            mMediaPlayer.stop();
        }

        ImageView imgPlay = findViewById(R.id.imgPlay);
        imgPlay.setImageResource(R.drawable.play);
        playingText.setText(getResources().getText(R.string.menuPlay));
    }
    //endregion Sound Click

    @Override
    protected void onDestroy() {
        // The player is released only if one was created, then super.onDestroy runs.
        if (mMediaplayerplaying){
            mMediaPlayer.release();
        }
        super.onDestroy();
    }

}
