package q.r.s.two;

import android.app.Activity;
import android.content.res.Resources;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Singleton holding the app's resources, the variant flags and the interstitial and banner ads
 * that the screens share.
 */
public final class AppManager {
    /**
     * Created lazily on the first getInstance call; every caller after that shares this one
     * object.
     */
    private static AppManager instance;

    // No flag set is the build that recovers all file types.
    public boolean aaprVersion = false;
    public boolean aavrVersion = false;
    public boolean aaarVersion = false;
    public boolean prplusVersion = false;
    public Resources resources;
    public InterstitialAd interstitialAd;
    public InterstitialAd secondaryInterstitialAd;
    public String interstitialAdId;
    public String secondaryInterstitialAdId;
    public AdView bannerView;
    // A Settings row flips only once an interstitial has been shown from the Settings screen.
    public boolean adsImage = false;
    public boolean adsVideo = false;
    public boolean adsAudio = false;
    public boolean adsPdf = false;
    private Activity activity;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Keeps only the latest activity. showInterstitial(String, ...) builds its ad on it, so init
     * must run before that call.
     */
    public void init(Resources resources, Activity activity) {
        this.resources = resources;
        this.activity = activity;
    }

    /**
     * ad must not be null. Each call sends a new request.
     */
    public void loadInterstitial(InterstitialAd ad) {
        ad.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial(InterstitialAd ad) {
        // A null ad, or one that has not finished loading, is skipped without any error.
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
    }

    public void showInterstitial() {
        showInterstitial(interstitialAd);
    }

    /**
     * Shows an interstitial for adId on the screen that last called init (the Settings screen);
     * once it is shown, the Settings rows flip on the next tap.
     */
    public void showInterstitial(String adId, String unitId, String unitKey, String mode) {
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adId);
        loadInterstitial(ad);
        if (ad.isLoaded()) {
            ad.show();
            adsImage = true;
            adsVideo = true;
            adsAudio = true;
            adsPdf = true;
        }
    }

    /**
     * Replaces the shared ad and starts loading it at once. The previous ad is dropped, and a null
     * ad throws inside loadInterstitial.
     */
    public static void setInterstitialAd(InterstitialAd ad) {
        getInstance().interstitialAd = ad;
        getInstance().loadInterstitial(ad);
    }

    /**
     * A null view is ignored. Each call sends a new request.
     */
    public static void showBanner(AdView view) {
        if (view != null) {
            view.loadAd(new AdRequest.Builder().build());
        }
    }
}
