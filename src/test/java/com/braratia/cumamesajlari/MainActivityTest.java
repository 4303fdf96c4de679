/*
 * Checks MainActivity's message screen under Robolectric against the lines of the raw resource
 * file sozler, read straight from the source tree. Navigation wraps at both ends. The copy and
 * share menu items use the message on screen, and recreating the activity keeps the position. Each
 * button press goes through click, so the text read afterwards is the message and not a loading
 * notice.
 */
package com.braratia.cumamesajlari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** The message screen: start, browse, copy, share and rotation, each through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> messages() throws IOException {
        // The path is relative to the working directory, so the tests must run from the module
        // folder that holds src. The file holds one message per line, in the order the activity
        // steps through them.
        return Files.readAllLines(Paths.get("src/main/res/raw/sozler"));
    }

    static String shown(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    /** Clicks a button, then lets a possible interstitial open so that the message is back. */
    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void startShowsFirstMessageAndDecryptsSecrets() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(messages().get(0), shown(activity));
        // On start the base URL must be a localhost URL with a port and a trailing slash, the
        // email a single address, and the password at least 8 characters.
        assertTrue(MainActivity.baseUrl.matches("http://localhost:\\d+/"));
        assertTrue(MainActivity.apiEmail.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+"));
        assertTrue(MainActivity.apiPassword.length() >= 8);
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws IOException {
        List<String> messages = messages();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting from index 0, next gives 1. Two previous give 0 and then the last line, and
        // next wraps back to 0.
        click(activity, R.id.next_button);
        assertEquals(messages.get(1), shown(activity));
        click(activity, R.id.previous_button);
        click(activity, R.id.previous_button);
        assertEquals(messages.get(messages.size() - 1), shown(activity));
        click(activity, R.id.next_button);
        assertEquals(messages.get(0), shown(activity));
    }

    @Test
    public void copyPutsMessageOnClipboard() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no navigation yet, copy takes message 0 and confirms it with a toast.
        shadowOf(activity).clickMenuItem(R.id.menu_item_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(messages().get(0), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kopyalandı.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooserWithMessage() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Share starts a chooser around an ACTION_SEND intent that carries message 0 as plain
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(messages().get(0), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreateKeepsMessage() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.next_button);
        click(controller.get(), R.id.next_button);
        // Two presses of next put index 2 on screen, and recreate must keep it there.
        controller.recreate();
        assertEquals(messages().get(2), shown(controller.get()));
    }
}
