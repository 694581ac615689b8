/*
 * Runs MainActivity under Robolectric and drives it through its real views and menu: tapping sound
 * images found by their labels, pressing the play control, moving the volume bar, choosing drawer
 * items and pressing back. Each test then checks shadow state: MediaPlayer states and sources,
 * stream volume on AudioManager, the next started intent, toasts and the rate dialog. Every test
 * builds its own activity through start(), after newProcess has reset AppRate and given
 * ShadowMediaPlayer a source for every player. The network and rate tests call start() several
 * times in one test and rely on what those starts leave behind.
 */
package com.example.varunkhanna.rakinsounds.rainsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import hotchemi.android.rate.AppRate;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void newProcess() {
        // Each test is a fresh start of the app: AppRate keeps the context of its first caller.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // Gives every data source 1000 ms of duration and no preparing delay; without a provider
        // the shadow rejects any source it has no info for, so the activity could not prepare or
        // start a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // start-time checks such as the network toast and the rate dialog have already run when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The active network must be set before start(), because the check that shows the toast runs
     * during start.
     */
    private static void startWithNetwork(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        start();
    }

    private static NetworkInfo connected(int type) {
        // The arguments after the type are subtype 0, available and connected, so only the type
        // differs between the cases.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
    }

    /** Taps the sound image that stands beside the given name. */
    private static void tapSound(MainActivity activity, String name) {
        ArrayList<View> found = new ArrayList<>();
        // The text match ignores case and accepts any view whose text contains the name, so "Rain"
        // also finds "City Rain".
        activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only the exact label, which is why "Rain" can be tapped without hitting "City
        // Rain".
        found.removeIf(view -> !((TextView) view).getText().toString().equals(name));
        View label = found.get(0);
        ViewGroup grid = (ViewGroup) label.getParent();
        // The image is taken to be the sibling just before its label in the same parent;
        // performClick returns true only when a click listener is set, so an image without a
        // handler fails here.
        assertTrue(grid.getChildAt(grid.indexOfChild(label) - 1).performClick());
    }

    private static void assertControl(MainActivity activity, int drawable, String label) {
        ImageView control = activity.findViewById(R.id.imgPlay);
        // Compares the resource the drawable was created from, which tells play and pause apart.
        assertEquals(drawable, shadowOf(control.getDrawable()).getCreatedFromResId());
        assertEquals(label, ((TextView) activity.findViewById(R.id.playText)).getText().toString());
    }

    private static void selectDrawerItem(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Returns true only if the selection was handled; flags 0 means no extra behaviour.
        assertTrue(nav.getMenu().performIdentifierAction(item, 0));
    }

    /** Lets the drawer's slide run to its end. */
    private static void settle(DrawerLayout drawer) {
        // 20 rounds of 50 ms give the drawer one second of clock time, and computeScroll moves its
        // settling slide on, which nothing else drives because no frames are drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    @Test
    public void startsWithToolbarAsActionBarAndVolumeBarOnMusicStream() {
        // Set before start, so a progress of 4 shows that the bar reads the current volume at
        // start-up.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        MainActivity activity = start();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Rain Sounds", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        SeekBar bar = activity.findViewById(R.id.skVolume);
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(4, bar.getProgress());
    }

    @Test
    public void eachSoundLoopsItsOwnRawAndReleasesTheOneBefore() {
        MainActivity activity = start();
        String[] names = {"City Rain", "Crackling Fire", "Crickets", "Frogs", "Ocean", "Coffee Shop",
                "Thin Roof", "Metal Roof", "Window", "Rain"};
        // Paired with names by index, so both arrays must keep the same order.
        int[] sounds = {R.raw.cityrain, R.raw.cracklingfire, R.raw.cricketsinrain, R.raw.frogsinrain,
                R.raw.ocean, R.raw.coffeeshop, R.raw.raindropsthinroof, R.raw.raindropsmetalroof,
                R.raw.rainonwindow, R.raw.rain};
        MediaPlayer before = null;
        for (int i = 0; i < names.length; i++) {
            tapSound(activity, names[i]);
            // Reads the field after each tap, as each tap puts a new player there.
            MediaPlayer player = activity.mMediaPlayer;
            // The sound's name is the failure message, so a mismatch says which tap went wrong.
            assertEquals(names[i], sounds[i], shadowOf(player).getSourceResId());
            assertEquals(State.STARTED, shadowOf(player).getState());
            assertTrue(player.isLooping());
            if (before != null) {
                // END is the state after release, so each tap frees the previous player rather
                // than just stopping it.
                assertEquals(State.END, shadowOf(before).getState());
            }
            before = player;
            assertControl(activity, R.drawable.pause, "Pause");
        }
    }

    @Test
    public void stopEndsTheSoundAndIsHarmlessWithNothingPlaying() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = app.get();
        View control = activity.findViewById(R.id.imgPlay);
        // With nothing played yet the control must still take the click and show Play.
        assertTrue(control.performClick());
        assertControl(activity, R.drawable.play, "Play");

        tapSound(activity, "Ocean");
        control.performClick();
        // STOPPED rather than END: the control stops the player but keeps it, so it is released
        // only by the next tap or by destroy.
        assertEquals(State.STOPPED, shadowOf(activity.mMediaPlayer).getState());
        assertControl(activity, R.drawable.play, "Play");
        control.performClick();
        tapSound(activity, "Frogs");
        assertEquals(State.STARTED, shadowOf(activity.mMediaPlayer).getState());
        app.destroy();
        // Destroying the activity releases the player that is still playing.
        assertEquals(State.END, shadowOf(activity.mMediaPlayer).getState());
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        MainActivity activity = start();
        ((SeekBar) activity.findViewById(R.id.skVolume)).setProgress(9);
        assertEquals(9, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rainSoundsOnlyClosesTheDrawer() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer at once, without animation, so the test starts from a fully open
        // drawer.
        drawer.openDrawer(GravityCompat.START, false);
        selectDrawerItem(activity, R.id.nav_rainsounds);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Selecting this item must not start any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reportProblemOffersEmailClients() {
        MainActivity activity = start();
        selectDrawerItem(activity, R.id.nav_reportproblem);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the email intent under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The rfc822 type limits the chooser to apps that send email.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@rainsounds.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Relax Rain Sounds - Report Problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I want to report problem in this app - ", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAndReviewOpensTheMarket() {
        MainActivity activity = start();
        selectDrawerItem(activity, R.id.nav_ratereview);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI is tried first while any activity accepts it, which Robolectric assumes
        // until checkActivities is on.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());
    }

    @Test
    public void rateAndReviewFallsBackToTheWebPageWithoutAMarketApp() {
        MainActivity activity = start();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        // Only the web page resolves to an activity; the market intent has no handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With this on, starting an intent nothing resolves throws ActivityNotFoundException, so
        // the market attempt fails and the activity must fall back to the web intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        selectDrawerItem(activity, R.id.nav_ratereview);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesAnOpenDrawerFirstThenLeaves() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press only closes the open drawer.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        // With the drawer closed the next back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkToastShowsUnlessWifiOrMobileIsConnected() {
        // Toast count is cumulative within the test: null gives one toast, ethernet a second, and
        // Wi-Fi and mobile add none, so the count stays at 2.
        startWithNetwork(null);
        assertEquals("Network connection is not available", ShadowToast.getTextOfLatestToast());
        startWithNetwork(connected(ConnectivityManager.TYPE_ETHERNET));
        assertEquals(2, ShadowToast.shownToastCount());
        startWithNetwork(connected(ConnectivityManager.TYPE_WIFI));
        startWithNetwork(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void startCountsTheLaunchAndShowsTheRateDialogAtTheThird() {
        MainActivity activity = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One launch is not enough, so no dialog is shown and AppRate agrees.
        assertFalse(AppRate.with(activity).shouldShowRateDialog());
        start();
        start();
        // After the third start the rate condition holds and the dialog from that start is still
        // showing.
        assertTrue(AppRate.with(activity).shouldShowRateDialog());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
    }
}
