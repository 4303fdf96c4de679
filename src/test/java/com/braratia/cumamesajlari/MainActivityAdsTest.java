/*
 * Checks MainActivity's rate prompt, banner, interstitial and offline handling under Robolectric,
 * where AdView reports each load on the main looper. Each test builds fresh activities and drives
 * them with clicks and looper idling. startForPrompt compares against the last dialog seen, so
 * only a prompt from the start just made counts. cacheAds is also used by AdsFetchTest to seed the
 * cached ad list.
 */
package com.braratia.cumamesajlari;

import static com.braratia.cumamesajlari.MainActivityTest.click;
import static com.braratia.cumamesajlari.MainActivityTest.messages;
import static com.braratia.cumamesajlari.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.braratia.cumamesajlari.model.Ad;
import com.braratia.cumamesajlari.util.ConnectivityHelper;
import com.braratia.cumamesajlari.util.ObjectSerializer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

/** Rate prompt, banner, interstitial and offline, each through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    /**
     * The latest dialog seen by the previous startForPrompt, so the same dialog is never counted
     * twice.
     */
    private AlertDialog lastPrompt;

    /** A fresh start; gives the rate prompt it showed, or null. */
    private AlertDialog startForPrompt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Only a new dialog that is showing counts. While no dialog has ever been shown, both
        // values are null, the check stops at the first comparison, and isShowing is never called
        // on null.
        AlertDialog shown = latest != lastPrompt && latest.isShowing() ? latest : null;
        lastPrompt = latest;
        return shown;
    }

    private static void answer(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        // Runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void cacheAds(String json) throws IOException {
        // Gson parses the JSON into Ad objects, which are stored as an ArrayList through
        // ObjectSerializer under "Ads" in "adsNew". commit writes them before the next activity
        // reads them.
        ArrayList<Ad> ads = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, Ad[].class)));
        RuntimeEnvironment.getApplication().getSharedPreferences("adsNew", Context.MODE_PRIVATE).edit()
                .putString("Ads", ObjectSerializer.serialize(ads)).commit();
    }

    private static void goOffline() {
        // A null active network is what the offline tests use to take the app offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void ratePromptOnThirdStartUntilAnswered() {
        // The prompt comes on every third start. Starts 1 and 2 show none and start 3 does. The
        // neutral answer restarts the count, so starts 4 and 5 show none and 6 does. After the
        // negative answer, start 7 shows none.
        assertNull(startForPrompt());
        assertNull(startForPrompt());
        AlertDialog prompt = startForPrompt();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_app_no_button),
                prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        answer(prompt, AlertDialog.BUTTON_NEUTRAL);
        assertNull(startForPrompt());
        assertNull(startForPrompt());
        answer(startForPrompt(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(startForPrompt());
    }

    @Test
    public void rateOpensMarketPage() {
        startForPrompt();
        startForPrompt();
        // The positive answer opens the app's own store page, and the next start shows no prompt.
        answer(startForPrompt(), AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.braratia.cumamesajlari", intent.getDataString());
        assertNull(startForPrompt());
    }

    @Test
    public void bannerShowsAfterLoadHidesOnPauseAndReturnsAfterResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View banner = controller.get().findViewById(R.id.adView);
        // The load that AdView posts has already run by the end of setup, so the banner is
        // visible.
        assertEquals(View.VISIBLE, banner.getVisibility());
        controller.pause();
        assertEquals(View.GONE, banner.getVisibility());
        controller.resume();
        // After resume, the banner comes back only after 5 s: still hidden at 4.9 s, shown at 5.0
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.GONE, banner.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsFromSecondCountedRoll() throws IOException {
        List<String> messages = messages();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View next = activity.findViewById(R.id.next_button);
        View previous = activity.findViewById(R.id.previous_button);
        int clicks = 0;
        // The second show needs the new interstitial that was loaded when the first one closed.
        for (int shows = 0; shows < 2; shows++) {
            do {
                // Caps the search at 2000 navigations. clicks counts the presses made so far,
                // including the one that brought up the loading text.
                assertTrue("no interstitial in 2000 navigations", clicks++ < 2000);
                next.performClick();
            } while (!"Reklam Yükleniyor...".equals(shown(activity)));
            // Both navigation buttons are disabled while the interstitial loads.
            assertFalse(next.isEnabled());
            assertFalse(previous.isEnabled());
            // After 2 s the expected message is index clicks % size, because every press moved one
            // place on from index 0 and wrapped at the end; 5 presses, for example, give index 5.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The ad opened: the message is back, and the buttons work again.
            assertEquals(messages.get(clicks % messages.size()), shown(activity));
            assertTrue(next.isEnabled());
            assertTrue(previous.isEnabled());
        }
    }

    @Test
    public void offlineHidesAdsAndStopsRotation() throws IOException {
        // A single priority ad, so while online the first navigation shows the ads button.
        cacheAds("[{\"name\": \"Dualar\", \"url\": \"market://details?id=a.b\", \"priority\": 1}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View adsButton = activity.findViewById(R.id.ads_button);
        View banner = activity.findViewById(R.id.adView);
        click(activity, R.id.next_button);
        assertEquals(View.VISIBLE, adsButton.getVisibility());
        goOffline();
        click(activity, R.id.next_button);
        assertEquals(View.GONE, adsButton.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        // These three clicks reach the fourth navigation, where an online run shows the ads button
        // again, yet it stays hidden.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.next_button);
            assertEquals(View.GONE, adsButton.getVisibility());
        }
    }

    @Test
    public void onlineOnAnActiveNetworkWithoutTheMobileDataSetting() {
        Context app = RuntimeEnvironment.getApplication();
        // A platform whose ConnectivityManager declares no getMobileDataEnabled.
        ConnectivityManager withoutSetting = new ConnectivityManager(app, new IConnectivityManager.Default()) { };
        // Serves that manager for the connectivity service and the application's own services for
        // every other name.
        Context context = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return CONNECTIVITY_SERVICE.equals(name) ? withoutSetting : super.getSystemService(name);
            }
        };
        assertTrue(new ConnectivityHelper(context).isOnline());
    }

    @Test
    public void bannerThatNeverLoadedStaysHiddenAfterResume() {
        // Offline from the start, so the banner never loads.
        goOffline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        // 6 s goes past the 5 s delay after resume that brings back a loaded banner, yet this one
        // stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
    }
}
