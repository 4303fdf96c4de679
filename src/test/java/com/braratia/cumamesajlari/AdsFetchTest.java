/*
 * Tests the in-house ads feature under Robolectric. A started activity schedules AdsIntentService,
 * and the test runs that service by hand against a shared MockWebServer. It waits for OkHttp's
 * calls to end, then checks the requests, the list cached in "adsNew", the per-day flag in
 * "settings" and the ads button. The server and its request queue outlive each test, so fetch
 * tests count from its running total and take every request they caused. The rotation and filter
 * tests seed the cache through cacheAds and make no network calls.
 */
package com.braratia.cumamesajlari;

import static com.braratia.cumamesajlari.MainActivityAdsTest.cacheAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braratia.cumamesajlari.api.ApiClient;
import com.braratia.cumamesajlari.model.Ad;
import com.braratia.cumamesajlari.service.AdsIntentService;
import com.braratia.cumamesajlari.util.AdsRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** In-house app ads: the fetch with token login, its schedule, the rotation and the own-page filter. */
@RunWith(RobolectricTestRunner.class)
public class AdsFetchTest {
    // ApiClient keeps its Retrofit for the life of the JVM, so one server serves every test.
    private static MockWebServer server;
    /**
     * Two priority-1 ads and three priority-0 ads, mixed in this order, so the expected rotation
     * shows how the two kinds take turns.
     */
    private static final String ADS = "[{\"name\": \"P1\", \"url\": \"market://details?id=p.one\", \"priority\": 1},"
            + "{\"name\": \"O1\", \"url\": \"market://details?id=o.one\", \"priority\": 0},"
            + "{\"name\": \"P2\", \"url\": \"market://details?id=p.two\", \"priority\": 1},"
            + "{\"name\": \"O2\", \"url\": \"market://details?id=o.two\", \"priority\": 0},"
            + "{\"name\": \"O3\", \"url\": \"market://details?id=o.three\", \"priority\": 0}]";

    /**
     * Builds the flag key "Ads_" plus the yyyyMMdd date of now shifted by offsetMillis. An offset
     * of 0 gives today's key, and -86400000L (24 hours back) gives yesterday's.
     */
    private static String today(long offsetMillis) {
        return "Ads_" + new SimpleDateFormat("yyyyMMdd").format(new Date(new Date().getTime() + offsetMillis));
    }

    private static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Starts the server on first use only. Later calls get the same running instance, so its URL
     * and request count carry over between tests.
     */
    private static MockWebServer server() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.start();
        }
        return server;
    }

    /** Starts the app, lets it start the ads service after 6 s and runs that service against the server. */
    private static MainActivity startAndFetch() throws IOException {
        // setup() brings the activity to resumed. The 6 s idle then fires its delayed start of the
        // service, which Robolectric only records, so the service is built and started by hand
        // below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before the 6 s idle that starts the service, so the fetch goes to the mock server.
        MainActivity.baseUrl = server().url("/").toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent started = shadowOf(activity).getNextStartedService();
        // If today's flag is already set, no service is recorded and started is null, so the test
        // fails here.
        assertEquals(AdsIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AdsIntentService.class, started).create().startCommand(0, 1);
        return activity;
    }

    /** Waits until the fetch's calls have ended and their callbacks have run. */
    private static void awaitCalls(int count) throws InterruptedException {
        // The fetch's calls run on this client's dispatcher threads, which ApiClient's Retrofit
        // uses as its call factory.
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // count is an absolute total on the shared server, such as before + 3. Waiting for both
        // that count and an idle dispatcher means the last response has been handled, not just
        // received.
        while (server.getRequestCount() < count || client.dispatcher().runningCallsCount() > 0) {
            assertTrue("fetch did not end", System.nanoTime() < end);
            Thread.sleep(20);
        }
        // Runs what the callbacks posted to the main looper, including the local broadcast, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(List<Ad> ads) {
        List<String> names = new ArrayList<>();
        for (Ad ad : ads) {
            names.add(ad.getName());
        }
        return names;
    }

    @Test
    public void fetchLogsInOnUnauthorizedThenCachesAndBroadcasts() throws Exception {
        // Earlier tests' requests stay counted on the shared server, so this test's totals start
        // from here.
        int before = server().getRequestCount();
        // Yesterday's flag does not stop today's fetch, and the fetch removes it.
        preferences("settings").edit().putBoolean(today(-86400000L), true).commit();
        // The receiver sets this on the main looper. awaitCalls idles that looper, so the flag is
        // set by the time it is checked.
        AtomicBoolean received = new AtomicBoolean();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        received.set(true);
                    }
                }, new IntentFilter("adsServiceMessage"));
        // Responses in the order the fetch uses them: 401 to the first ads call, a token to the
        // login, then the list to the retried ads call.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("{\"token\": \"t-42\"}"));
        server.enqueue(new MockResponse().setBody("{\"ads\": " + ADS + "}"));
        MainActivity activity = startAndFetch();
        awaitCalls(before + 3);

        // Requests come out in arrival order. Taking all three keeps them from reaching a later
        // test's takeRequest.
        RecordedRequest first = server.takeRequest();
        assertEquals("/ads/com.braratia.cumamesajlari", first.getPath());
        RecordedRequest login = server.takeRequest();
        assertEquals("POST /auth/login HTTP/1.1", login.getRequestLine());
        String body = login.getBody().readUtf8();
        assertTrue(body.contains("\"email\":\"" + MainActivity.apiEmail + "\""));
        assertTrue(body.contains("\"password\":\"" + MainActivity.apiPassword + "\""));
        RecordedRequest retried = server.takeRequest();
        assertEquals("/ads/com.braratia.cumamesajlari", retried.getPath());
        // The retry carries the token from the login response as a Bearer header.
        assertEquals("Bearer t-42", retried.getHeader("Authorization"));

        assertTrue(received.get());
        // A good fetch sets today's flag and removes yesterday's key.
        assertTrue(preferences("settings").getBoolean(today(0), false));
        assertFalse(preferences("settings").contains(today(-86400000L)));
        // The activity reloads the cached list 2 s after the message and rotates it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the reload, one navigation shows the first priority ad, P1, on the ads button.
        activity.findViewById(R.id.next_button).performClick();
        assertEquals("P1 uygulamamız için tıklayın.",
                ((TextView) activity.findViewById(R.id.ads_button)).getText().toString());
    }

    @Test
    public void failedFetchLeavesCacheAndFlag() throws Exception {
        cacheAds(ADS);
        String cached = preferences("adsNew").getString("Ads", null);
        // One failure for each pass of the loop: a 500, then a 200 with an empty body.
        server().enqueue(new MockResponse().setResponseCode(500));
        server().enqueue(new MockResponse().setBody(""));
        // The second pass gets a service only because the first left no flag for today;
        // startAndFetch fails if none is started.
        for (int fetch = 0; fetch < 2; fetch++) {
            int before = server.getRequestCount();
            startAndFetch();
            awaitCalls(before + 1);
            // Drains this pass's request from the shared queue.
            server.takeRequest();
            assertEquals(cached, preferences("adsNew").getString("Ads", null));
            assertFalse(preferences("settings").contains(today(0)));
        }
    }

    @Test
    public void rejectedLoginEndsFetchWithoutRetryOrCrash() throws Exception {
        int before = server().getRequestCount();
        // Uncaught errors may come from OkHttp's threads, so a copy-on-write list takes them
        // without locking.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is replaced only for the fetch; finally restores it even if the wait
        // fails.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            // Both the ads call and the login are rejected, so no token is ever issued.
            server.enqueue(new MockResponse().setResponseCode(401));
            server.enqueue(new MockResponse().setResponseCode(401));
            startAndFetch();
            awaitCalls(before + 2);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals("/ads/com.braratia.cumamesajlari", server.takeRequest().getPath());
        assertEquals("/auth/login", server.takeRequest().getPath());
        // Exactly two requests: after the failed login, the ads call is not retried.
        assertEquals(before + 2, server.getRequestCount());
        assertEquals(List.of(), crashes);
        // The day stays unflagged, so the next start fetches again.
        assertFalse(preferences("settings").contains(today(0)));
    }

    @Test
    public void serviceStartsSixSecondsAfterStartUnlessFetchedToday() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling to 5.9 s and then 0.1 s more pins the delay at 6 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(shadowOf(activity).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(AdsIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // With today's flag set, a new start schedules no service even within 10 s.
        preferences("settings").edit().putBoolean(today(0), true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(activity).getNextStartedService());
    }

    /** The names that the ads button shows at the first 3 * count navigations, and the last one's activity. */
    private static List<String> rotation(String ads, int count, MainActivity[] last) throws IOException {
        // Written before the activity is built, which reads the cache as it starts.
        cacheAds(ads);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.ads_button);
        List<String> names = new ArrayList<>();
        // Samples the first of every three navigations (i = 0, 3, 6, ...) and asserts the ads
        // button is visible at each of them.
        for (int i = 0; i < 3 * count; i++) {
            activity.findViewById(R.id.next_button).performClick();
            if (i % 3 == 0) {
                assertEquals(View.VISIBLE, button.getVisibility());
                names.add(button.getText().toString().replace(" uygulamamız için tıklayın.", ""));
            }
        }
        // Returns the last activity through the one-slot array, since the method already returns
        // the names.
        last[0] = activity;
        return names;
    }

    @Test
    public void adsButtonRotatesAndOpensAd() throws IOException {
        MainActivity[] last = new MainActivity[1];
        // Priority ads and other ads take turns, each kind cycling on its own: P1, P2, P1, P2 in
        // the even places and O1, O2, O3, O1 in the odd ones.
        assertEquals(List.of("P1", "O1", "P2", "O2", "P1", "O3", "P2", "O1"), rotation(ADS, 8, last));
        assertEquals(List.of("P1", "P2", "P1"), rotation(
                "[{\"name\": \"P1\", \"url\": \"u:1\", \"priority\": 1},"
                        + "{\"name\": \"P2\", \"url\": \"u:2\", \"priority\": 1}]", 3, last));
        // With no priority-1 ad, the priority-0 and priority-2 entries simply cycle.
        assertEquals(List.of("O1", "O2", "O1"), rotation(
                "[{\"name\": \"O1\", \"url\": \"u:1\", \"priority\": 0},"
                        + "{\"name\": \"O2\", \"url\": \"u:2\", \"priority\": 2}]", 3, last));
        // In the last run the button shows O1, so clicking it hides the button and views O1's url,
        // u:1.
        View button = last[0].findViewById(R.id.ads_button);
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        Intent intent = shadowOf(last[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("u:1", intent.getDataString());
    }

    @Test
    public void getAdsLeavesOutOwnPageEntriesInARow() throws IOException {
        // Own1 and Own2 both point at this app's own store page and stand next to each other; the
        // result shows that both are dropped.
        cacheAds("[{\"name\": \"A\", \"url\": \"market://details?id=a\", \"priority\": 0},"
                + "{\"name\": \"Own1\", \"url\": \"market://details?id=com.braratia.cumamesajlari\", \"priority\": 1},"
                + "{\"name\": \"Own2\", \"url\": \"market://details?id=com.braratia.cumamesajlari\", \"priority\": 0},"
                + "{\"name\": \"B\", \"url\": \"market://details?id=b\", \"priority\": 0}]");
        assertEquals(List.of("A", "B"), names(new AdsRepository(RuntimeEnvironment.getApplication()).getAds()));
    }
}
