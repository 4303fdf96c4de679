/*
 * Shows lines of text from a raw resource one at a time, with next and previous buttons that wrap
 * around, alongside a banner ad, an interstitial ad and a rotating in-house ad button. onCreate
 * runs a fixed order: initViews finds views, creates helpers and starts the interstitial load;
 * keyPassword is built from native strings; the three decrypt methods fill the static fields; then
 * buttons and ads are set up and the list is restored or loaded. Each showQuote call moves
 * currentIndex, redraws the text, rechecks connectivity and sometimes rotates the ad button or
 * shows an interstitial. A local broadcast swaps in a new ad list and resets its rotation state.
 */
package com.braratia.cumamesajlari;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.braratia.cumamesajlari.model.Ad;
import com.braratia.cumamesajlari.util.AdsRepository;
import com.braratia.cumamesajlari.util.ConnectivityHelper;
import com.braratia.cumamesajlari.util.ShareHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tozny.crypto.android.AesCbcWithIntegrity;

import me.grantland.widget.AutofitTextView;

import unnamed.RateDialog;

public class MainActivity extends AppCompatActivity {

    static {
        // Runs once when the class is initialized, so the native getters below can be called from
        // any instance method.
        System.loadLibrary("nativelabs");
    }

    // JNI functions
    private static native String getNativeSecret1();

    private static native String getNativeSlt();

    private static native String getNativeSecret5();

    /**
     * getNativeSecret3, getNativeSecret6 and getNativeSecret7 supply the ciphertexts for baseUrl,
     * apiEmail and apiPassword. getNativeSecret1, getNativeSlt and getNativeSecret5 feed
     * keyPassword in onCreate.
     */
    private static native String getNativeSecret3();

    private static native String getNativeSecret6();

    private static native String getNativeSecret7();

    /**
     * Set in initViews, so getAppContext returns null until an instance has run onCreate.
     */
    public static Context appContext;
    /**
     * These static fields stay empty until the decrypt methods in onCreate succeed, and they keep
     * their old value when decryption fails.
     */
    public static String baseUrl = "";
    public static String apiEmail = "";
    public static String apiPassword = "";
    /**
     * Index into quotes of the line on screen. showQuote keeps it in the range 0 to size minus 1.
     */
    private int currentIndex;
    /**
     * Starts at 2 in initViews, so the first showQuote raises it to 3, rotates the ad button and
     * resets it to 0. After that, every third navigation rotates again.
     */
    private int navigationCount;
    private List<String> quotes = new ArrayList<String>();
    private AutofitTextView quoteTextView;
    private ConnectivityHelper connectivityHelper;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private Button nextButton;
    private Button previousButton;
    private AutofitTextView adsButton;
    private ShareHelper shareHelper;
    private boolean online;
    /**
     * Set by the banner's onAdLoaded. Once true, loadAds stops requesting banners, and onResume
     * reshows the banner.
     */
    private boolean bannerLoaded;
    /**
     * Posts the delayed banner show from onResume. onPause clears it so a pause inside the 5000 ms
     * window cancels the show.
     */
    private Handler bannerHandler = new Handler();
    private AdsRepository adsRepository;
    /**
     * The full list from the repository. priorityAds holds entries with priority 1 and otherAds
     * the rest; both are rebuilt whenever adsGrouped is false.
     */
    private List<Ad> ads = new ArrayList<>();
    private List<Ad> priorityAds = new ArrayList<>();
    private List<Ad> otherAds = new ArrayList<>();
    private boolean adsGrouped = false;
    /**
     * Flipped on every rotation that has priority ads, so those alternate with the others.
     */
    private boolean showPriorityAd = true;
    private int priorityIndex = 0;
    /**
     * adIndex is used for otherAds when priority ads exist and for the whole ads list otherwise.
     */
    private int adIndex = 0;
    /**
     * Empty until onCreate builds it, so the decrypt methods must run after that assignment.
     */
    private String keyPassword = "";
    /**
     * Only incremented here, so once two random hits have happened online, every later hit can
     * show the interstitial.
     */
    private int interstitialTriggerCount = 0;

    /**
     * Called when a banner finishes loading. It only turns a hidden banner visible and leaves an
     * already visible one alone.
     */
    private void updateBannerVisibility() {
        if (adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rechecks connectivity on every call. The stored online flag also gates showAdRotation and
     * the interstitial in showQuote.
     */
    private void setupAds() {
        online = connectivityHelper.isOnline();
        if (online) {
            showAds();
        } else {
            hideAds();
        }
    }

    public static Context getAppContext() {
        return MainActivity.appContext;
    }

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout.
     */
    private void initViews() {
        appContext = getApplicationContext();
        // ShareHelper
        shareHelper = new ShareHelper(this);
        // Buttons
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);
        // Ads (Button)
        adsButton = findViewById(R.id.ads_button);
        // Banner (Ad)
        adView = findViewById(R.id.adView);
        // Connectivity
        connectivityHelper = new ConnectivityHelper(this);
        // Text
        quoteTextView = findViewById(R.id.textView);
        // Lets text that doesn't fit scroll inside the view.
        quoteTextView.setMovementMethod(new ScrollingMovementMethod());
        // Internet
        online = false;
        bannerLoaded = false;
        navigationCount = 2;
        // Ad Repository
        adsRepository = new AdsRepository(this);
        // Google Mobile Ads Sdk Initialization
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Interstitial
        interstitialAd = new InterstitialAd(this);
        // The ad unit must be set before loadInterstitial issues its first request.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        loadInterstitial();
    }

    private void hideAds() {
        if (adsButton.getVisibility() == View.VISIBLE) {
            // Stops the blinking started by startBlinking before hiding the button.
            adsButton.clearAnimation();
            adsButton.setVisibility(View.GONE);
        }
        if (adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
        }
    }

    //region Ads
    private void showAds() {
        loadAds();
    }

    private void loadQuotes() {
        // Appends rather than replaces, so it is called only on a fresh start. A restore takes the
        // list from the bundle instead.
        List<String> quotesList = shareHelper.readRawLines("sozler");
        quotes.addAll(quotesList);
    }

    /**
     * Called only on a fresh start from onCreate, not after a state restore.
     */
    private void setupRateDialog() {
        RateDialog.Config config = new RateDialog.Config(2, 3);
        config.setNoButtonText(R.string.rate_app_no_button);
        RateDialog.init(config);
        RateDialog.onStart(this);
        RateDialog.showIfNeeded(this);
    }

    private void loadInterstitial() {
        // Runs at startup and again from onAdClosed, so a fresh ad is requested after each one is
        // shown. The listener is reattached on each call.
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("E35BBB5CD2142352A87CBB81278C36DA")
                .addTestDevice("7BC154326F02C140FBE236E91667A920")
                .addTestDevice("FBC7EEEA854258B4A46DBB4A7C979E7B")
                .addTestDevice("B7D5A1D4143F530EA86FC1127E10A555").build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitial();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Puts back the text that showQuote replaced with the loading message, and
                // re-enables the buttons it disabled.
                showCurrentQuote();
                // İnterstitial Açıldıktan Sonra Butonları Geri Aktif Et
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
            }
        });
    }

    private void setupButtons() {
        shareHelper.addTouchHighlight(nextButton);
        shareHelper.addTouchHighlight(previousButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Out-of-range indexes are wrapped inside showQuote, so no bounds check is needed
                // here.
                showQuote(currentIndex + 1);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuote(currentIndex - 1);
            }
        });
    }

    public void loadAds() {
        // Only fetches when the list is empty, so a list already set by the broadcast receiver is
        // kept.
        if (ads.size() <= 0) {
            ads = adsRepository.getAds();
        }
        if (!bannerLoaded) {
            loadBannerAd();
        }
    }

    public void loadBannerAd() {
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("E35BBB5CD2142352A87CBB81278C36DA")
                .addTestDevice("7BC154326F02C140FBE236E91667A920")
                .addTestDevice("FBC7EEEA854258B4A46DBB4A7C979E7B")
                .addTestDevice("B7D5A1D4143F530EA86FC1127E10A555").build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLoaded = true;
                updateBannerVisibility();
            }
        });
    }

    public void showCurrentQuote() {
        quoteTextView.setText(quotes.get(currentIndex));
    }

    public void copyCurrentQuote() {
        shareHelper.copyToClipboard(quotes.get(currentIndex));
        Toast.makeText(this, "Kopyalandı.", Toast.LENGTH_LONG).show();
    }

    /**
     * With priority ads P1 and P2 and other ad O1, successive calls show P1, O1, P2, O1, P1. With
     * no other ads, only priority ads cycle, even though showPriorityAd keeps flipping. With no
     * priority ads, the whole list cycles through adIndex.
     */
    @SuppressLint("SetTextI18n")
    public void showAdRotation() {
        if (online && ads.size() > 0) {
            if (!adsGrouped) {
                // Grouping runs once per list; the broadcast receiver clears adsGrouped so a new
                // list is split again.
                priorityAds = new ArrayList<>();
                otherAds = new ArrayList<>();
                for (Ad ad : ads) {
                    if (ad.getPriority() == 1) {
                        this.priorityAds.add(ad);
                    } else {
                        this.otherAds.add(ad);
                    }
                }
                adsGrouped = true;
            }

            if (priorityAds.size() > 0) {
                // Alternate between priority and other ads; stay on priority ads when there are no others
                if (showPriorityAd || otherAds.isEmpty()) {
                    adsButton.setText(priorityAds.get(priorityIndex).getName() + " uygulamamız için tıklayın.");
                    setAdLink(Uri.parse(priorityAds.get(priorityIndex).getUrl()));
                    priorityIndex++;
                    if (priorityIndex >= priorityAds.size()) {
                        priorityIndex = 0;
                    }
                } else {
                    adsButton.setText(otherAds.get(adIndex).getName() + " uygulamamız için tıklayın.");
                    setAdLink(Uri.parse(otherAds.get(adIndex).getUrl()));
                    adIndex++;
                    if (adIndex >= otherAds.size()) {
                        adIndex = 0;
                    }
                }
                showPriorityAd = !showPriorityAd;

                // Blinking starts only when the button goes from hidden to visible, so later
                // rotations don't restart it.
                if (adsButton.getVisibility() != View.VISIBLE) {
                    shareHelper.startBlinking(adsButton);
                    adsButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached only when no ad has priority 1, so otherAds then equals ads, and adIndex
                // steps through the same entries.
                adsButton.setText(ads.get(adIndex).getName() + " uygulamamız için tıklayın.");
                setAdLink(Uri.parse(ads.get(adIndex).getUrl()));
                adIndex++;
                if (adIndex >= ads.size()) {
                    adIndex = 0;
                }
                if (adsButton.getVisibility() != View.VISIBLE) {
                    shareHelper.startBlinking(adsButton);
                    adsButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Replaces the button's click listener on every rotation. A click hides the button until the
     * next rotation shows it, then opens the uri with ACTION_VIEW.
     */
    public void setAdLink(final Uri uri) {
        adsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adsButton.clearAnimation();
                adsButton.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }
    //endregion

    public void decryptBaseUrl() {
        try {
            // A key is derived from keyPassword, and the native ciphertext is decrypted with it.
            // The failure note below applies to all three decrypt methods.
            AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(keyPassword);
            // On failure the error is only printed, and baseUrl keeps its previous value. The
            // same holds for the other two decrypt methods.
            baseUrl = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(getNativeSecret3()), key);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    public void decryptApiEmail() {
        try {
            AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(keyPassword);
            apiEmail = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(getNativeSecret6()), key);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void decryptApiPassword() {
        try {
            AesCbcWithIntegrity.SecretKeys key = AesCbcWithIntegrity.keys(keyPassword);
            apiPassword = AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(getNativeSecret7()), key);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with 10 quotes: next from index 9 gives 10, which wraps to 0. Previous from 0 gives
     * -1, which becomes 9. The ad counter is advanced before the index changes.
     */
    public void showQuote(int newIndex) {
        if (++navigationCount % 3 == 0) {
            showAdRotation();
            navigationCount = 0;
        }
        if (newIndex >= quotes.size()) {
            newIndex = 0;
        }
        currentIndex = (newIndex < 0 ? quotes.size() - 1 : newIndex);
        showCurrentQuote();
        // Refreshes online, which the interstitial check below depends on.
        setupAds();
        // True for the 7 values 0 through 6 out of 100.
        if (new Random().nextInt(100) <= 6) {
            if (online) {
                interstitialTriggerCount++;
                if (interstitialTriggerCount >= 2) {
                    if (interstitialAd.isLoaded()) {
                        // The text and buttons are restored by onAdOpened, or by onResume if the
                        // activity comes back first.
                        quoteTextView.setText("Reklam Yükleniyor...");
                        previousButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        // The 2000 ms delay keeps the loading message on screen before the
                        // interstitial opens.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                interstitialAd.show();
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        // Takes the first 5 characters of one native string, all of getNativeSlt, then the first
        // 13 characters of another. It must be set before the decrypt calls that follow.
        keyPassword = getNativeSecret1().substring(0, 5) + getNativeSlt() + getNativeSecret5().substring(0, 13);
        decryptBaseUrl();
        decryptApiEmail();
        decryptApiPassword();
        setupButtons();
        // Sets online before a restore calls showQuote, so the ad and interstitial checks there
        // see current connectivity.
        setupAds();

        if (savedInstanceState != null) {
            quotes = (List<String>) savedInstanceState.getSerializable("savedList");
            // This counts as a navigation: navigationCount goes from 2 to 3, so a restore rotates
            // the ad button at once.
            showQuote(savedInstanceState.getInt("indexno"));
        } else {
            loadQuotes();
            showCurrentQuote();
            setupRateDialog();
        }
        // Broadcast from the ads service
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(adsReceiver, new IntentFilter("adsServiceMessage"));
    }
    //endregion

    //region ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable drawable = menuItem.getIcon();
            if (drawable != null) {
                // mutate keeps the color filter from reaching other users of the same drawable
                // resource.
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView.destroy();
        // Unregisters the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(adsReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_copy:
                copyCurrentQuote();
                break;
            case R.id.menu_item_share:
                // Shares the same quote the copy action uses, the one at currentIndex.
                shareHelper.shareText(quotes.get(currentIndex));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
        // The banner stays hidden while paused, and a pending show is dropped. onResume shows it
        // again after 5000 ms, but only if it has loaded at least once.
        bannerHandler.removeCallbacksAndMessages(null);
        // The banner stays hidden while paused, and any pending show is dropped. onResume shows it
        // again after 5000 ms, but only if it has loaded at least once.
        adView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the buttons and redraws the text in case the activity left while showQuote
        // had the interstitial pending.
        nextButton.setEnabled(true);
        previousButton.setEnabled(true);
        showCurrentQuote();
        if (bannerLoaded) {
            bannerHandler.postDelayed(new Runnable() {
                public void run() {
                    adView.resume();
                    adView.setVisibility(View.VISIBLE);
                }
            }, 5000);
        }
    }

    //region SaveState
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("indexno", currentIndex);
        // The cast holds because quotes is an ArrayList, whether built at field initialization or
        // restored from this same key.
        savedInstanceState.putSerializable("savedList", (Serializable) quotes);
        super.onSaveInstanceState(savedInstanceState);
    }

    private BroadcastReceiver adsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Waits 2000 ms before rereading the repository. It then resets the grouping and both
            // indexes so they fit the new lists.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    ads = adsRepository.getAds();
                    adsGrouped = false;
                    priorityIndex = 0;
                    adIndex = 0;
                }
            }, 2000);
        }
    };
    //endregion
}
