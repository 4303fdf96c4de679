// Stand-in for a rate-this-app library that no registry here serves, written from its callers. It
// counts the app's starts in preferences of its own and asks for a rating once the app has been
// started launchTimes times or installDays days have passed since the first start.
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {
    private static final String PREFS = "rate_dialog";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static Config config;

    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private int noButtonText = android.R.string.no;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setNoButtonText(int resId) {
            noButtonText = resId;
        }
    }

    public static void init(Config newConfig) {
        config = newConfig;
    }

    public static void onStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", preferences.getInt("launch_times", 0) + 1).apply();
    }

    public static void showIfNeeded(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long installDate = preferences.getLong("install_date", System.currentTimeMillis());
        boolean due = preferences.getInt("launch_times", 0) >= config.launchTimes
                || System.currentTimeMillis() - installDate >= config.installDays * DAY_MILLIS;
        if (preferences.getBoolean("done", false) || !due) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Uygulamamızı beğendiyseniz puan verir misiniz?")
                .setPositiveButton("Puan ver", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("done", true).apply();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Daha sonra", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asking later starts the count of starts and days again.
                        preferences.edit().putInt("launch_times", 0)
                                .putLong("install_date", System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(config.noButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("done", true).apply();
                    }
                })
                .show();
    }
}
