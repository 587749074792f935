/*
 * Startup gate that prepares ads and checks the storage permission before recovery begins. It
 * initializes the shared AppManager, then picks the AdMob app id and two interstitial unit ids
 * from string resources according to which variant flag is set, and starts loading the primary
 * interstitial. It then calls finish() when the running package name differs from the variant's
 * expected name. On API 23 and above it asks for external-storage write access, and the result
 * callback decides whether to open the recovery screen. Below API 23 it goes straight to
 * startRecover. AppManager.init must run before any flag or resource is read from the singleton.
 */
package q.r.s.two;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Activity_CheckPermission extends Activity {

    /**
     * Holds the running app's package name, which onCreate compares against the expected name for
     * the active variant.
     */
    public String packageName;

    /**
     * Opens the recovery screen and finishes this one, so Back from recovery does not return to
     * the permission gate.
     */
    private void startRecover() {
        Intent intent = new Intent(Activity_CheckPermission.this,Activity_Recover.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logodisclaimer);

        /* checking if correct version of App is getting used or not   */

        packageName = getApplicationContext().getPackageName();

        // init must come first, because every variant flag and the resources object read below
        // come from the AppManager singleton.
        AppManager.getInstance().init(getResources(), this);
        // Flags are tested in the order aapr, aavr, aaar; when none is set, the aapr app id is
        // used as the fallback.
        String admobAppId;
        if (AppManager.getInstance().aaprVersion)
            admobAppId = (String) AppManager.getInstance().resources.getText(R.string.aapr_appadid);
        else if (AppManager.getInstance().aavrVersion)
            admobAppId = (String) AppManager.getInstance().resources.getText(R.string.aavr_appadid);
        else if (AppManager.getInstance().aaarVersion)
            admobAppId = (String) AppManager.getInstance().resources.getText(R.string.aaar_appadid);
        else
            admobAppId = (String) AppManager.getInstance().resources.getText(R.string.aapr_appadid);

        MobileAds.initialize(this, admobAppId);
        // Both interstitial objects are stored on the singleton so that later screens can show
        // them.
        AppManager.getInstance().interstitialAd = new InterstitialAd(this);
        AppManager.getInstance().secondaryInterstitialAd  = new InterstitialAd(this);

        if (AppManager.getInstance().aaprVersion) {

            AppManager.getInstance().interstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.aapr_pr_algorithm1_interstitialadid);
            AppManager.getInstance().secondaryInterstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.aapr_fb_interstitialadid);
        }
        else if (AppManager.getInstance().aavrVersion) {

            AppManager.getInstance().interstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.vr_vr_algorithm1_interstitialadid);
            AppManager.getInstance().secondaryInterstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.vr_fb_interstitialadid);
        }
        else if (AppManager.getInstance().aaarVersion) {

            AppManager.getInstance().interstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.ar_ar_algorithm1_interstitialadid);
            AppManager.getInstance().secondaryInterstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.ar_fb_interstitialadid);
        }
        else {

            AppManager.getInstance().interstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.aapr_pr_algorithm1_interstitialadid);
            AppManager.getInstance().secondaryInterstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.aapr_fb_interstitialadid);
        }

        AppManager.getInstance().interstitialAd.setAdUnitId(AppManager.getInstance().interstitialAdId);
        AppManager.getInstance().secondaryInterstitialAd.setAdUnitId(AppManager.getInstance().secondaryInterstitialAdId);
        // Only the primary interstitial starts loading here; the secondary one only receives its
        // unit id.
        AppManager.getInstance().loadInterstitial(AppManager.getInstance().interstitialAd);

        // finish() does not return from onCreate, so after a name mismatch the permission request
        // below is still issued. The prplus variant does no package check.
        if (AppManager.getInstance().aaprVersion) {

            if (!packageName.equals(getResources().getString(R.string.packagename_aapr)))
                finish();
        }
        else if (AppManager.getInstance().aavrVersion) {

            if (!packageName.equals(getResources().getString(R.string.packagename_aavr)))
                finish();
        }
        else if (AppManager.getInstance().aaarVersion) {

            if (!packageName.equals(getResources().getString(R.string.packagename_aaar)))
                finish();
        }
        else if (AppManager.getInstance().prplusVersion){
        }

        // check android version , check storage permission , ask if permission is not granted,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

        else
            startRecover();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 matches the one passed to requestPermissions in onCreate. An empty
        // grantResults, as from a cancelled request, takes the denial branch, which shows a toast
        // and closes the activity.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            startRecover(); // permission granted
        } else {
            Toast.makeText(this, getResources().getString(R.string.prplus_str_failpermission), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
