/*
 * Hosts the file recovery list in fragment_container and gives the toolbar three controls: a file
 * type filter, a sort order, and a switch between list and grid layout. A type or sort choice
 * writes static flags in AppSettings and swaps in a new RecoveryFragment, while the activity's own
 * boolean fields only record which radio mark to show the next time a dialog opens. The list/grid
 * switch stores its choice in SettingsPrefs and restarts the activity so that onCreate rebuilds
 * the screen. onCreate also loads a banner ad, builds an interstitial whose unit id depends on the
 * AppManager app flags, and hands it to AppManager. The back key works with
 * AppSettings.selectionMode and a registered HomeBackListener.
 */
package q.r.s.two;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Activity_Home extends android.support.v7.app.AppCompatActivity {
    /**
     * Set through setBackListener and called from onBackPressed while AppSettings.selectionMode is
     * true. onDestroy nulls it, so a finished activity no longer holds the listener.
     */
    protected Activity_Home.HomeBackListener backListener;
    /**
     * Created in onCreate with this activity as its context and then passed to AppManager, so
     * other code can reach it through the manager.
     */
    public InterstitialAd interstitialAd;
    /**
     * Holds the final unit id chosen in onCreate: the flavour id from resources, or the test id on
     * a debuggable build.
     */
    public String interstitialAdId;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    LinearLayout headerLayout;
    TextView subHeader;
    /**
     * While this view is VISIBLE, the list/grid switch ignores taps, so the layout cannot be
     * swapped in the middle of a load.
     */
    TextView viewLoader;
    View loadingView;
    /**
     * Remembers the sort choice for the sort dialog's radio marks. All four flags start false, so
     * until a sort row is tapped the dialog changes none of the marks its layout defines. Each row
     * handler sets its own flag true and clears the rest.
     */
    boolean sortByName = false;
    boolean sortNone = false;
    boolean sortByDate = false;
    boolean sortBySize = false;
    /**
     * Remembers the type choice for the type dialog's marks and the subheader text. All six start
     * false even though onCreate loads the all-files view, so the first opening leaves the marks
     * and subheader as the layout defines them. Each option handler then keeps exactly one of them
     * true.
     */
    boolean allFilesSelected = false;
    boolean imagesSelected = false;
    boolean videosSelected = false;
    boolean audioSelected = false;
    boolean pdfSelected = false;
    boolean othersSelected = false;
    /**
     * Kept in a field so that a second header tap can dismiss a dialog that is still showing
     * before it builds a new one, and so the nested option handlers can dismiss it.
     */
    Dialog typeDialog = null;

    /**
     * Only one listener is held, and a later call replaces the earlier one. The listener is used
     * only while AppSettings.selectionMode is set.
     */
    public final void setBackListener(Activity_Home.HomeBackListener listener) {
        this.backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // AppSettings.selectionMode is a one-shot flag. One back press goes to the registered
        // listener instead of closing the screen, and the flag is then cleared, so the next press
        // finishes the activity. If no listener is registered, that intercepted press does
        // nothing.
        if (AppSettings.selectionMode) {
            if (this.backListener != null) {
                // The listener runs before the flag is cleared, so it still sees selectionMode as
                // true if it reads it.
                this.backListener.onBack();
            }

            AppSettings.selectionMode = false;
        } else {
            AppSettings.selectionMode = false;
            // finish() is called directly rather than super.onBackPressed(), so the fragment back
            // stack is not consulted when this branch closes the screen.
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        // On a new activity instance both fields start null, so this always fetches the support
        // fragment manager. Later handlers repeat the check, but by then the manager is already
        // set.
        if (this.fragmentManager == null && this.fragmentTransaction == null) {
            this.fragmentManager = this.getSupportFragmentManager();
        }

        // A FragmentTransaction can be committed only once, so every container swap in this class
        // begins a new one and stores it in the shared field.
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        RecoveryFragment allFilesFragment = new RecoveryFragment();
        // replace() removes any fragment already in fragment_container. On a fresh start the
        // all-files RecoveryFragment is added under the tag "allfile".
        this.fragmentTransaction.replace(R.id.fragment_container, allFilesFragment, "allfile");
        // commit() only schedules the transaction on the main thread, so these all-files flags are
        // already in place when the new fragment's lifecycle runs, even though they are assigned
        // between replace and commit.
        AppSettings.showImages = false;
        AppSettings.showAllFiles = true;
        AppSettings.showVideos = false;
        AppSettings.showOthers = false;
        AppSettings.showAudio = false;
        AppSettings.showPdf = false;
        this.fragmentTransaction.commit();
        AdView bannerView = (AdView) this.findViewById(R.id.banner_adview);
        AdRequest bannerAdRequest = new AdRequest.Builder().build();
        // findViewById returns null when the inflated layout has no banner_adview, and in that
        // case no ad request is sent.
        if (bannerView != null) {
            bannerView.loadAd(bannerAdRequest);
        }

        this.interstitialAd = new InterstitialAd(this);
        Resources resources;
        int interstitialAdIdResId;
        // Picks the interstitial id resource from the AppManager app flags; both the aaprVersion branch
        // and the fallback use the same pr resource.
        if (!AppManager.getInstance().aaprVersion) {
            // The flags are tested in the order aapr, aavr, aaar, and the first true one wins. For
            // example, with aapr false and both aavr and aaar true, the vr interstitial id is
            // chosen. With all three false, the pr id is used.
            if (AppManager.getInstance().aavrVersion) {
                resources = AppManager.getInstance().resources;
                interstitialAdIdResId = R.string.vr_vr_algorithm1_interstitialadid;
            } else if (AppManager.getInstance().aaarVersion) {
                resources = AppManager.getInstance().resources;
                interstitialAdIdResId = R.string.ar_ar_algorithm1_interstitialadid;
            } else {
                resources = AppManager.getInstance().resources;
                interstitialAdIdResId = R.string.aapr_pr_algorithm1_interstitialadid;
            }
        } else {
            resources = AppManager.getInstance().resources;
            interstitialAdIdResId = R.string.aapr_pr_algorithm1_interstitialadid;
        }

        // getText returns a CharSequence, and the cast expects the chosen string resource to be
        // plain, unstyled text.
        this.interstitialAdId = (String) resources.getText(interstitialAdIdResId);
        // A debuggable build uses the test unit id in place of the flavour-specific one.
        if ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            this.interstitialAdId = (String) AppManager.getInstance().resources.getText(R.string.test_interstitialadid);
        }
        // The unit id is set only after the debuggable check, so the interstitial receives the
        // final choice and not the flavour id that the check may replace.
        this.interstitialAd.setAdUnitId(this.interstitialAdId);
        // Registers this activity's interstitial with AppManager. The manager keeps that reference
        // after this activity is finished or recreated.
        AppManager.setInterstitialAd(this.interstitialAd);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawerLayout);
        this.navigationView = (NavigationView) this.findViewById(R.id.shitstuff);
        ImageView sortImageView = (ImageView) this.findViewById(R.id.sort);
        this.headerLayout = (LinearLayout) this.findViewById(R.id.headerlay);
        this.subHeader = (TextView) this.findViewById(R.id.subheader);
        this.viewLoader = (TextView) this.findViewById(R.id.viewloader);
        this.loadingView = this.findViewById(R.id.loading_v);
        final ImageView listGridSwitch = (ImageView) this.findViewById(R.id.listgrid);
        // The icon reflects the stored view status when the activity is built: grid_white_small
        // when it is true, listitem_white when it is false. Because a switch restarts the
        // activity, this line is what shows the new state.
        listGridSwitch.setImageResource(SettingsPrefs.getInstance().getViewStatus() ? R.drawable.grid_white_small : R.drawable.listitem_white);
        listGridSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A tap during loading does nothing: the preference is not changed and the
                // activity is not restarted.
                if (Activity_Home.this.viewLoader.getVisibility() != View.VISIBLE) {
                    // The switch flips the stored status and then recreates this screen by
                    // finishing and starting its own intent. For example, status true becomes
                    // false, and the new instance shows listitem_white at the icon setup in
                    // onCreate.
                    if (SettingsPrefs.getInstance().getViewStatus()) {
                        SettingsPrefs.getInstance().setViewStatus(false);
                        Activity_Home.this.finish();
                        // Calling overridePendingTransition(0, 0) after both finish() and
                        // startActivity() turns off the exit and enter animations, so the restart
                        // looks like an in-place redraw.
                        Activity_Home.this.overridePendingTransition(0, 0);
                        Activity_Home.this.startActivity(Activity_Home.this.getIntent());
                        Activity_Home.this.overridePendingTransition(0, 0);
                        listGridSwitch.setImageResource(R.drawable.listitem_white);
                        Toast.makeText(Activity_Home.this, "Switching to GridView", Toast.LENGTH_SHORT).show();
                    } else {
                        // This is the reverse case: status false becomes true, and the restarted
                        // instance picks grid_white_small in onCreate.
                        SettingsPrefs.getInstance().setViewStatus(true);
                        Activity_Home.this.finish();
                        Activity_Home.this.overridePendingTransition(0, 0);
                        Activity_Home.this.startActivity(Activity_Home.this.getIntent());
                        Activity_Home.this.overridePendingTransition(0, 0);
                        Toast.makeText(Activity_Home.this, "Switching to ListView", Toast.LENGTH_SHORT).show();
                        listGridSwitch.setImageResource(R.drawable.grid_white);
                    }
                }

            }
        });
        // Tapping the header opens the file type dialog, which is built from scratch on every tap.
        this.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // An older dialog still on screen is closed before the field is overwritten.
                // Otherwise it would stay visible and could no longer be reached through
                // typeDialog.
                if (Activity_Home.this.typeDialog != null && Activity_Home.this.typeDialog.isShowing()) {
                    Activity_Home.this.typeDialog.dismiss();
                }

                // The activity is captured in a final local variable so the nested option
                // listeners below can reach its fields.
                final Activity_Home home = Activity_Home.this;

                // Any exception thrown while building or showing the dialog is printed and
                // swallowed, so the tap then ends with no dialog.
                try {
                    home.typeDialog = new Dialog(home);
                    home.typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // A transparent window background lets the rounded or shaped background of the
                    // typeselectionalert layout show without the default dialog frame.
                    home.typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    home.typeDialog.setContentView(R.layout.typeselectionalert);
                    // The animation style is written into the window attributes before show(),
                    // because it must be in place when the window appears.
                    home.typeDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                    LinearLayout allFilesLayout = (LinearLayout) home.typeDialog.findViewById(R.id.allfilelay);
                    LinearLayout imagesLayout = (LinearLayout) home.typeDialog.findViewById(R.id.imageslay);
                    LinearLayout videosLayout = (LinearLayout) home.typeDialog.findViewById(R.id.videoslay);
                    LinearLayout audioLayout = (LinearLayout) home.typeDialog.findViewById(R.id.audiolay);
                    LinearLayout pdfLayout = (LinearLayout) home.typeDialog.findViewById(R.id.pdflay);
                    LinearLayout othersLayout = (LinearLayout) home.typeDialog.findViewById(R.id.othlay);
                    final ImageView otherFileRadioButton = (ImageView) home.typeDialog.findViewById(R.id.othr);
                    final ImageView pdfFileRadioButton = (ImageView) home.typeDialog.findViewById(R.id.pdfr);
                    final ImageView audioFileRadioButton = (ImageView) home.typeDialog.findViewById(R.id.audior);
                    final ImageView videoFileRadioButton = (ImageView) home.typeDialog.findViewById(R.id.videosr);
                    final ImageView imageFileRadioButton = (ImageView) home.typeDialog.findViewById(R.id.imagesr);
                    final ImageView allFileRadioButton = (ImageView) home.typeDialog.findViewById(R.id.allfiler);
                    // These six blocks are independent ifs rather than an else-if chain, so if
                    // several flags were true the last one would win. The option handlers keep
                    // only one flag true, so exactly one block runs after the first choice.
                    if (home.allFilesSelected) {
                        home.subHeader.setText("ALL File");
                        allFileRadioButton.setVisibility(View.VISIBLE);
                        otherFileRadioButton.setVisibility(View.INVISIBLE);
                        pdfFileRadioButton.setVisibility(View.INVISIBLE);
                        audioFileRadioButton.setVisibility(View.INVISIBLE);
                        videoFileRadioButton.setVisibility(View.INVISIBLE);
                        imageFileRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (home.imagesSelected) {
                        home.subHeader.setText("Images");
                        allFileRadioButton.setVisibility(View.INVISIBLE);
                        otherFileRadioButton.setVisibility(View.INVISIBLE);
                        pdfFileRadioButton.setVisibility(View.INVISIBLE);
                        audioFileRadioButton.setVisibility(View.INVISIBLE);
                        videoFileRadioButton.setVisibility(View.INVISIBLE);
                        imageFileRadioButton.setVisibility(View.VISIBLE);
                    }

                    if (home.videosSelected) {
                        home.subHeader.setText("Videos");
                        allFileRadioButton.setVisibility(View.INVISIBLE);
                        otherFileRadioButton.setVisibility(View.INVISIBLE);
                        pdfFileRadioButton.setVisibility(View.INVISIBLE);
                        audioFileRadioButton.setVisibility(View.INVISIBLE);
                        videoFileRadioButton.setVisibility(View.VISIBLE);
                        imageFileRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (home.audioSelected) {
                        home.subHeader.setText("Audio");
                        allFileRadioButton.setVisibility(View.INVISIBLE);
                        otherFileRadioButton.setVisibility(View.INVISIBLE);
                        pdfFileRadioButton.setVisibility(View.INVISIBLE);
                        audioFileRadioButton.setVisibility(View.VISIBLE);
                        videoFileRadioButton.setVisibility(View.INVISIBLE);
                        imageFileRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (home.pdfSelected) {
                        home.subHeader.setText("Pdf");
                        allFileRadioButton.setVisibility(View.INVISIBLE);
                        otherFileRadioButton.setVisibility(View.INVISIBLE);
                        pdfFileRadioButton.setVisibility(View.VISIBLE);
                        audioFileRadioButton.setVisibility(View.INVISIBLE);
                        videoFileRadioButton.setVisibility(View.INVISIBLE);
                        imageFileRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (home.othersSelected) {
                        home.subHeader.setText("Others");
                        allFileRadioButton.setVisibility(View.INVISIBLE);
                        otherFileRadioButton.setVisibility(View.VISIBLE);
                        pdfFileRadioButton.setVisibility(View.INVISIBLE);
                        audioFileRadioButton.setVisibility(View.INVISIBLE);
                        videoFileRadioButton.setVisibility(View.INVISIBLE);
                        imageFileRadioButton.setVisibility(View.INVISIBLE);
                    }

                    // Every option handler follows the same steps: swap in a new RecoveryFragment,
                    // update the subheader, show only its own mark, set its activity flag and the
                    // matching AppSettings flag while clearing the others, then close the dialog.
                    allFilesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // After onCreate the manager is never null, so this check does not
                            // fetch it again.
                            if (home.fragmentManager == null && home.fragmentTransaction == null) {
                                home.fragmentManager = home.getSupportFragmentManager();
                            }

                            RecoveryFragment fragment = new RecoveryFragment();
                            home.fragmentTransaction = home.fragmentManager.beginTransaction();
                            home.fragmentTransaction.replace(R.id.fragment_container, fragment, "allfile");
                            home.fragmentTransaction.commit();
                            home.subHeader.setText("ALL File");
                            allFileRadioButton.setVisibility(View.VISIBLE);
                            otherFileRadioButton.setVisibility(View.INVISIBLE);
                            pdfFileRadioButton.setVisibility(View.INVISIBLE);
                            audioFileRadioButton.setVisibility(View.INVISIBLE);
                            videoFileRadioButton.setVisibility(View.INVISIBLE);
                            imageFileRadioButton.setVisibility(View.INVISIBLE);
                            home.allFilesSelected = true;
                            home.videosSelected = false;
                            home.imagesSelected = false;
                            home.audioSelected = false;
                            home.pdfSelected = false;
                            home.othersSelected = false;
                            // These flags are assigned after commit(), but the scheduled
                            // transaction runs only after this click handler returns on the main
                            // thread, so the new fragment sees the updated values.
                            AppSettings.showImages = false;
                            AppSettings.showAllFiles = true;
                            AppSettings.showVideos = false;
                            AppSettings.showOthers = false;
                            AppSettings.showAudio = false;
                            AppSettings.showPdf = false;
                            // The dismiss goes through the field, which at this point holds the
                            // dialog built on this header tap.
                            home.typeDialog.dismiss();
                        }
                    });
                    // Images option. After it runs, imagesSelected is the only true type flag, so
                    // the next header tap shows the imagesr mark and the subheader "Images".
                    imagesLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (home.fragmentManager == null && home.fragmentTransaction == null) {
                                home.fragmentManager = home.getSupportFragmentManager();
                            }

                            home.fragmentTransaction = home.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            home.fragmentTransaction.replace(R.id.fragment_container, fragment, "imagesf");
                            home.fragmentTransaction.commit();
                            home.subHeader.setText("Images");
                            allFileRadioButton.setVisibility(View.INVISIBLE);
                            otherFileRadioButton.setVisibility(View.INVISIBLE);
                            pdfFileRadioButton.setVisibility(View.INVISIBLE);
                            audioFileRadioButton.setVisibility(View.INVISIBLE);
                            videoFileRadioButton.setVisibility(View.INVISIBLE);
                            imageFileRadioButton.setVisibility(View.VISIBLE);
                            home.allFilesSelected = false;
                            home.videosSelected = false;
                            home.imagesSelected = true;
                            home.audioSelected = false;
                            home.pdfSelected = false;
                            home.othersSelected = false;
                            AppSettings.showImages = true;
                            AppSettings.showAllFiles = false;
                            AppSettings.showVideos = false;
                            AppSettings.showOthers = false;
                            AppSettings.showAudio = false;
                            AppSettings.showPdf = false;
                            home.typeDialog.dismiss();
                        }
                    });
                    // Videos option. It has the same steps as the others, and
                    // AppSettings.showVideos ends as the only true show flag.
                    videosLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (home.fragmentManager == null && home.fragmentTransaction == null) {
                                home.fragmentManager = home.getSupportFragmentManager();
                            }

                            home.fragmentTransaction = home.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            home.fragmentTransaction.replace(R.id.fragment_container, fragment, "imagesf");
                            home.fragmentTransaction.commit();
                            home.subHeader.setText("Videos");
                            allFileRadioButton.setVisibility(View.INVISIBLE);
                            otherFileRadioButton.setVisibility(View.INVISIBLE);
                            pdfFileRadioButton.setVisibility(View.INVISIBLE);
                            audioFileRadioButton.setVisibility(View.INVISIBLE);
                            videoFileRadioButton.setVisibility(View.VISIBLE);
                            imageFileRadioButton.setVisibility(View.INVISIBLE);
                            home.allFilesSelected = false;
                            home.videosSelected = true;
                            home.imagesSelected = false;
                            home.audioSelected = false;
                            home.pdfSelected = false;
                            home.othersSelected = false;
                            AppSettings.showImages = false;
                            AppSettings.showAllFiles = false;
                            AppSettings.showVideos = true;
                            AppSettings.showOthers = false;
                            AppSettings.showAudio = false;
                            AppSettings.showPdf = false;
                            home.typeDialog.dismiss();
                        }
                    });
                    // Audio option. It uses the tag "audio" and leaves audioSelected and
                    // AppSettings.showAudio as the only true flags of their sets.
                    audioLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (home.fragmentManager == null && home.fragmentTransaction == null) {
                                home.fragmentManager = home.getSupportFragmentManager();
                            }

                            home.fragmentTransaction = home.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            home.fragmentTransaction.replace(R.id.fragment_container, fragment, "audio");
                            home.fragmentTransaction.commit();
                            home.subHeader.setText("Audio");
                            allFileRadioButton.setVisibility(View.INVISIBLE);
                            otherFileRadioButton.setVisibility(View.INVISIBLE);
                            pdfFileRadioButton.setVisibility(View.INVISIBLE);
                            audioFileRadioButton.setVisibility(View.VISIBLE);
                            videoFileRadioButton.setVisibility(View.INVISIBLE);
                            imageFileRadioButton.setVisibility(View.INVISIBLE);
                            home.allFilesSelected = false;
                            home.videosSelected = false;
                            home.imagesSelected = false;
                            home.audioSelected = true;
                            home.pdfSelected = false;
                            home.othersSelected = false;
                            AppSettings.showImages = false;
                            AppSettings.showAllFiles = false;
                            AppSettings.showVideos = false;
                            AppSettings.showOthers = false;
                            AppSettings.showAudio = true;
                            AppSettings.showPdf = false;
                            home.typeDialog.dismiss();
                        }
                    });
                    // PDF option. After it runs, a header tap restores the pdfr mark and the
                    // subheader "Pdf".
                    pdfLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (home.fragmentManager == null && home.fragmentTransaction == null) {
                                home.fragmentManager = home.getSupportFragmentManager();
                            }

                            home.fragmentTransaction = home.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            home.fragmentTransaction.replace(R.id.fragment_container, fragment, "pdf");
                            home.fragmentTransaction.commit();
                            home.subHeader.setText("Pdf");
                            allFileRadioButton.setVisibility(View.INVISIBLE);
                            otherFileRadioButton.setVisibility(View.INVISIBLE);
                            pdfFileRadioButton.setVisibility(View.VISIBLE);
                            audioFileRadioButton.setVisibility(View.INVISIBLE);
                            videoFileRadioButton.setVisibility(View.INVISIBLE);
                            imageFileRadioButton.setVisibility(View.INVISIBLE);
                            home.allFilesSelected = false;
                            home.videosSelected = false;
                            home.imagesSelected = false;
                            home.audioSelected = false;
                            home.pdfSelected = true;
                            home.othersSelected = false;
                            AppSettings.showImages = false;
                            AppSettings.showAllFiles = false;
                            AppSettings.showVideos = false;
                            AppSettings.showOthers = false;
                            AppSettings.showAudio = false;
                            AppSettings.showPdf = true;
                            home.typeDialog.dismiss();
                        }
                    });
                    // Others option. It uses the tag "oth" and leaves othersSelected and
                    // AppSettings.showOthers as the only true flags.
                    othersLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (home.fragmentManager == null && home.fragmentTransaction == null) {
                                home.fragmentManager = home.getSupportFragmentManager();
                            }

                            home.fragmentTransaction = home.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            home.fragmentTransaction.replace(R.id.fragment_container, fragment, "oth");
                            home.fragmentTransaction.commit();
                            home.subHeader.setText("Others");
                            allFileRadioButton.setVisibility(View.INVISIBLE);
                            otherFileRadioButton.setVisibility(View.VISIBLE);
                            pdfFileRadioButton.setVisibility(View.INVISIBLE);
                            audioFileRadioButton.setVisibility(View.INVISIBLE);
                            videoFileRadioButton.setVisibility(View.INVISIBLE);
                            imageFileRadioButton.setVisibility(View.INVISIBLE);
                            home.allFilesSelected = false;
                            home.videosSelected = false;
                            home.imagesSelected = false;
                            home.audioSelected = false;
                            home.pdfSelected = false;
                            home.othersSelected = true;
                            AppSettings.showImages = false;
                            AppSettings.showAllFiles = false;
                            AppSettings.showVideos = false;
                            AppSettings.showOthers = true;
                            AppSettings.showAudio = false;
                            AppSettings.showPdf = false;
                            home.typeDialog.dismiss();
                        }
                    });
                    // Clearing FLAG_DIM_BEHIND leaves the screen behind
                    // the dialog undimmed.
                    home.typeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    Window window = home.typeDialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // TOP | CENTER_HORIZONTAL places the dialog at the top of the screen, centred
                    // across its width.
                    attributes.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(attributes);
                    // typeDialog was assigned just above, so the null test always passes here. The
                    // isShowing test keeps show() from being called on a window that is already
                    // visible.
                    if (home.typeDialog != null && !home.typeDialog.isShowing()) {
                        home.typeDialog.show();
                    }
                } catch (Exception e) {
                    // Errors are only logged, and the activity carries on without the dialog.
                    e.printStackTrace();
                }

            }
        });
        // The sort dialog lives in a local variable, so each tap of the sort icon builds a new one
        // and does not close any earlier sort dialog.
        sortImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    final Dialog dialog = new Dialog(Activity_Home.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.sortlayout);
                    LinearLayout sortByNameLayout = (LinearLayout) dialog.findViewById(R.id.namelay);
                    LinearLayout sortBySizeLayout = (LinearLayout) dialog.findViewById(R.id.sizelay);
                    LinearLayout sortByDateLayout = (LinearLayout) dialog.findViewById(R.id.datelay);
                    final ImageView nameRadioButton = (ImageView) dialog.findViewById(R.id.rn);
                    final ImageView sizeRadioButton = (ImageView) dialog.findViewById(R.id.rs);
                    final ImageView dateRadioButton = (ImageView) dialog.findViewById(R.id.rd);
                    // Each of the three rows gets its own BounceIn composer lasting 1000 ms, so
                    // the rows bounce in together as the dialog opens.
                    YoYo.AnimationComposer animation = YoYo.with(Techniques.BounceIn);
                    animation.duration(1000L);
                    animation.playOn(sortByNameLayout);
                    animation = YoYo.with(Techniques.BounceIn);
                    animation.duration(1000L);
                    animation.playOn(sortBySizeLayout);
                    animation = YoYo.with(Techniques.BounceIn);
                    animation.duration(1000L);
                    animation.playOn(sortByDateLayout);
                    // The marks are restored from the activity's sort flags. sortNone hides all
                    // three marks, and because these are independent ifs, a later true flag would
                    // override an earlier one.
                    if (Activity_Home.this.sortByName) {
                        nameRadioButton.setVisibility(View.VISIBLE);
                        sizeRadioButton.setVisibility(View.INVISIBLE);
                        dateRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (Activity_Home.this.sortNone) {
                        nameRadioButton.setVisibility(View.INVISIBLE);
                        sizeRadioButton.setVisibility(View.INVISIBLE);
                        dateRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (Activity_Home.this.sortBySize) {
                        nameRadioButton.setVisibility(View.INVISIBLE);
                        sizeRadioButton.setVisibility(View.VISIBLE);
                        dateRadioButton.setVisibility(View.INVISIBLE);
                    }

                    if (Activity_Home.this.sortByDate) {
                        nameRadioButton.setVisibility(View.INVISIBLE);
                        sizeRadioButton.setVisibility(View.INVISIBLE);
                        dateRadioButton.setVisibility(View.VISIBLE);
                    }

                    // Sort by name: the row shows its mark, updates the activity flags, and swaps
                    // in a new RecoveryFragment under the tag "allfile" with AppSettings set to
                    // name order.
                    sortByNameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            nameRadioButton.setVisibility(View.VISIBLE);
                            sizeRadioButton.setVisibility(View.INVISIBLE);
                            dateRadioButton.setVisibility(View.INVISIBLE);
                            Activity_Home.this.sortByName = true;
                            Activity_Home.this.sortNone = false;
                            Activity_Home.this.sortByDate = false;
                            Activity_Home.this.sortBySize = false;
                            // The same lazy manager check as the type handlers. After onCreate it
                            // never fetches the manager again.
                            if (Activity_Home.this.fragmentManager == null && Activity_Home.this.fragmentTransaction == null) {
                                Activity_Home.this.fragmentManager = Activity_Home.this.getSupportFragmentManager();
                            }

                            Activity_Home.this.fragmentTransaction = Activity_Home.this.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            Activity_Home.this.fragmentTransaction.replace(R.id.fragment_container, fragment, "allfile");
                            // Here the sort flags are written before commit(). Exactly one of the
                            // three AppSettings sort flags ends up true, and in this case it is
                            // sortByName.
                            AppSettings.sortByName = true;
                            AppSettings.sortBySize = false;
                            AppSettings.sortByDate = false;
                            Activity_Home.this.fragmentTransaction.commit();
                            // The dialog is closed through the final local variable captured from
                            // the enclosing click handler.
                            dialog.dismiss();
                        }
                    });
                    // Sort by size: the same steps as the name row, leaving only sortBySize true
                    // in both the activity and AppSettings.
                    sortBySizeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            nameRadioButton.setVisibility(View.INVISIBLE);
                            sizeRadioButton.setVisibility(View.VISIBLE);
                            dateRadioButton.setVisibility(View.INVISIBLE);
                            Activity_Home.this.sortBySize = true;
                            Activity_Home.this.sortNone = false;
                            Activity_Home.this.sortByDate = false;
                            Activity_Home.this.sortByName = false;
                            if (Activity_Home.this.fragmentManager == null && Activity_Home.this.fragmentTransaction == null) {
                                Activity_Home.this.fragmentManager = Activity_Home.this.getSupportFragmentManager();
                            }

                            Activity_Home.this.fragmentTransaction = Activity_Home.this.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            Activity_Home.this.fragmentTransaction.replace(R.id.fragment_container, fragment, "allfile");
                            AppSettings.sortByName = false;
                            AppSettings.sortBySize = true;
                            AppSettings.sortByDate = false;
                            Activity_Home.this.fragmentTransaction.commit();
                            dialog.dismiss();
                        }
                    });
                    // Sort by date: the same steps, leaving only sortByDate true in both places.
                    sortByDateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            nameRadioButton.setVisibility(View.INVISIBLE);
                            sizeRadioButton.setVisibility(View.INVISIBLE);
                            dateRadioButton.setVisibility(View.VISIBLE);
                            Activity_Home.this.sortByDate = true;
                            Activity_Home.this.sortByName = false;
                            Activity_Home.this.sortNone = false;
                            Activity_Home.this.sortBySize = false;
                            if (Activity_Home.this.fragmentManager == null && Activity_Home.this.fragmentTransaction == null) {
                                Activity_Home.this.fragmentManager = Activity_Home.this.getSupportFragmentManager();
                            }

                            Activity_Home.this.fragmentTransaction = Activity_Home.this.fragmentManager.beginTransaction();
                            RecoveryFragment fragment = new RecoveryFragment();
                            Activity_Home.this.fragmentTransaction.replace(R.id.fragment_container, fragment, "allfile");
                            AppSettings.sortByName = false;
                            AppSettings.sortBySize = false;
                            AppSettings.sortByDate = true;
                            Activity_Home.this.fragmentTransaction.commit();
                            dialog.dismiss();
                        }
                    });
                    // A cancelable dialog can be closed with the back key. That leaves all sort
                    // flags and the current fragment unchanged.
                    dialog.setCancelable(true);
                    // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from appearing when the
                    // dialog window takes focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // TOP | RIGHT places the sort dialog near the sort icon
                    // in the toolbar. The keyboard and dim settings are the same as for the type
                    // dialog.
                    attributes.gravity = Gravity.TOP | Gravity.RIGHT;
                    // Removing FLAG_DIM_BEHIND leaves the list behind the sort dialog at full
                    // brightness.
                    attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(attributes);
                    // The dialog is always new at this point, so it is shown without an isShowing
                    // check.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Drawer item handler. Share and settings are checked by item id, and any other id only
        // closes the drawer.
        this.navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public final boolean onNavigationItemSelected(MenuItem item) {
                // Closes the drawer before handling the item.
                Activity_Home.this.drawerLayout.closeDrawers();
                Intent intent;
                String shareText;
                // The share intent is a plain ACTION_SEND with a text/plain type and is passed
                // straight to startActivity, not wrapped in a chooser.
                if (item.getItemId() == R.id.share) {
                    intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    // The share text depends on the AppManager app flags. The prplus build and the
                    // build with no flag set share the pr link.
                    if (!AppManager.getInstance().aaprVersion) {
                        // The same flag order as the interstitial id choice: aapr first, then
                        // aavr, then aaar. The first true flag selects the text.
                        if (AppManager.getInstance().aavrVersion) {
                            shareText = "Hey check out this awesome app at: https://play.google.com/store/apps/details?id=com.example.vrapp";
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else if (AppManager.getInstance().aaarVersion) {
                            shareText = "Hey check out this awesome app at: https://play.google.com/store/apps/details?id=com.example.arapp";
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            shareText = "Hey check out this awesome app at: https://play.google.com/store/apps/details?id=com.example.prapp";
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                    } else {
                        shareText = "Hey check out this awesome app at: https://play.google.com/store/apps/details?id=com.example.prapp";
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    }

                    // The MIME type is set after the extra text, which works because both only
                    // fill fields of the intent before it is sent.
                    intent.setType("text/plain");
                    Activity_Home.this.startActivity(intent);
                }

                // This is a separate if rather than an else, but one item id matches at most one
                // of the two checks.
                if (item.getItemId() == R.id.settings) {
                    // An explicit intent opens Activity_Settings on top of this activity, so this
                    // screen stays in the back stack.
                    intent = new Intent(Activity_Home.this, Activity_Settings.class);
                    Activity_Home.this.startActivity(intent);
                }

                // Returning false tells NavigationView not to show the tapped item as the selected
                // one.
                return false;
            }
        });
        Toolbar toolbarLayout = (Toolbar) this.findViewById(R.id.toolbar);
        // The toggle links the toolbar's navigation icon to the drawer, so tapping the icon opens
        // or closes it. The two strings are the accessibility descriptions for the open and close
        // states.
        ActionBarDrawerToggle actionBarDrawer = new ActionBarDrawerToggle(this, this.drawerLayout, toolbarLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as the drawer listener lets it animate the icon as the drawer
        // slides.
        this.drawerLayout.setDrawerListener(actionBarDrawer);
        // Sync the drawer indicator with the current drawer state
        actionBarDrawer.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fills the toolbar options menu from menu_main. Returning true makes the menu show.
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener here breaks the link between a destroyed activity and whatever
        // object registered itself.
        super.onDestroy();
        this.backListener = null;
        // System.gc() only asks the runtime to collect garbage, and the runtime may choose not to.
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed by returning true, so super never receives it. Every other
        // item, including the toolbar's home button, goes to the default handling.
        int itemId = item.getItemId();
        if (itemId == R.id.action_settings) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Receives the back presses that AppSettings.selectionMode marks for interception.
     */
    public interface HomeBackListener {
        /**
         * Called from onBackPressed at most once for each time AppSettings.selectionMode is set,
         * because the flag is cleared right after the call.
         */
        void onBack();
    }
}
