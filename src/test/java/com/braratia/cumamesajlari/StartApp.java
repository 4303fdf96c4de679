package com.braratia.cumamesajlari;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braratia.cumamesajlari.service.AdsIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The README's start, not one of the tests: launches MainActivity in Robolectric, runs the ads
 * service that it starts (Robolectric only records it) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void print(MainActivity activity) {
        TextView ads = activity.findViewById(R.id.ads_button);
        System.out.println("Message: " + ((TextView) activity.findViewById(R.id.textView)).getText()
                + (ads.isShown() ? "\n  Ads button: " + ads.getText() : ""));
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            System.out.println("Fetching ads from " + MainActivity.baseUrl);
            Robolectric.buildService(AdsIntentService.class, service).create().startCommand(0, 1);
            // The fetch runs on OkHttp's threads; its message reaches the activity on the main looper.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.next_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            print(activity);
        }
    }
}
