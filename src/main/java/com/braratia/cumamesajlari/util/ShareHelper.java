/*
 * Groups independent UI helpers that share only the Context given at construction: sending text to
 * the clipboard or to another app, giving views touch and blink feedback, and loading a bundled
 * raw text file as a list of lines.
 */
package com.braratia.cumamesajlari.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void copyToClipboard(String s) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "soz" only describes the clip; the content pasted elsewhere is s as plain
        // text.
        ClipData clip = ClipData.newPlainText("soz", s);
        clipboard.setPrimaryClip(clip);
    }

    public void addTouchHighlight(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        // ARGB 0x0e000000 is black at alpha 14 of 255, about 5 percent, drawn over
                        // the background; the view must have a non-null background.
                        view.getBackground().setColorFilter(0x0e000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    // A cancelled touch clears the tint as a release does.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    {
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    public void shareText(String text)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system show an app picker titled "Share via" each time instead
        // of using a default app.
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public List<String> readRawLines(String filename) {
        List<String> lines = new ArrayList<>();
        // The raw resource is found by name; an unknown name yields id 0, and openRawResource then
        // throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
        // InputStreamReader without a charset argument decodes with the platform's default
        // charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resourceId)));
        String line = null;

        try {
            line = reader.readLine();
            // An empty file yields an empty list.
            if (line != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A read error keeps the previous non-null line, so the loop retries rather than stopping.
        while (line != null) {
            try {
                line = reader.readLine();
                if (line != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            // A close failure is only logged; the lines already collected are still returned.
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public void startBlinking(View view) {
        // Alpha runs from fully opaque to transparent over 2500 ms and then reverses, so one
        // fade-out-and-in cycle takes 5000 ms and repeats until the animation is cleared.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(2500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
