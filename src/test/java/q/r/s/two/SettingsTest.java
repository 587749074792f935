/*
 * Tests Activity_Settings, whose list shows five category rows, each with On or Off text and a
 * matching radio image; it also tests the back button of the Clouldbackup screen. setUp resets app
 * state and stores "true" for video, pdf and other before any screen reads them. start() builds a
 * new settings activity and rebinds list to it. After a fresh start, the first tap sets
 * AppManager's ad flags without toggling the row. Later taps toggle rows and store the result in
 * SettingsPrefs, and a new activity shows it again.
 */
package q.r.s.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Activity_Settings toggles stored per category; the Clouldbackup screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone-sized screen, tall enough for all five rows
public class SettingsTest {

    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        SettingsPrefs.getInstance().setVideoChanges("true");
        SettingsPrefs.getInstance().setPdfChanges("true");
        SettingsPrefs.getInstance().setOthChanges("true");
    }

    private Activity_Settings start() {
        Activity_Settings settings = Robolectric.buildActivity(Activity_Settings.class).setup().get();
        TestSupport.idle();
        list = settings.findViewById(R.id.settings);
        // All five rows must be laid-out children, which the 800dp height allows.
        assertEquals(5, list.getChildCount());
        return settings;
    }

    /** Checks the row's text and its radio image both show On or Off. */
    private void assertRow(int position, boolean on) {
        TextView text = list.getChildAt(position).findViewById(R.id.onoff);
        ImageView radio = list.getChildAt(position).findViewById(R.id.radio);
        assertEquals("row " + position, on ? "On" : "Off", text.getText().toString());
        // getCreatedFromResId tells which drawable resource the radio was given.
        assertEquals("row " + position, on ? R.drawable.on : R.drawable.off,
                shadowOf(radio.getDrawable()).getCreatedFromResId());
    }

    private void tap(int position) {
        list.getChildAt(position).findViewById(R.id.card_lay).performClick();
    }

    @Test
    public void firstTapShowsTheAd() {
        start();
        // These are the rows as setUp's stored values show them.
        boolean[] shown = {true, false, true, false, false};
        for (int i = 0; i < 5; i++) {
            assertRow(i, shown[i]);
        }
        assertFalse(AppManager.getInstance().adsImage);

        tap(0);

        AppManager ads = AppManager.getInstance();
        assertTrue(ads.adsImage && ads.adsVideo && ads.adsAudio && ads.adsPdf);
        assertRow(0, true);
        // The tap toggled nothing: row 0 stays On, and its stored value stays empty.
        assertEquals("", SettingsPrefs.getInstance().getImages());
    }

    @Test
    public void settingsToggles() {
        Activity_Settings settings = start();
        tap(1);
        // Row 1 was already Off, so this first tap changed nothing.
        assertRow(1, false);

        tap(1);
        tap(0);
        assertRow(1, true);
        assertRow(0, false);
        // Here row 1, turned On, stored "", and row 0, turned Off, stored "true".
        assertEquals("", SettingsPrefs.getInstance().getVideoChanges());
        assertEquals("true", SettingsPrefs.getInstance().getImages());

        // A second activity shows the stored choices.
        start();
        assertRow(0, false);
        assertRow(1, true);

        settings.findViewById(R.id.back_btn).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cloudBackup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Clouldbackup.class);
        Activity backup = Robolectric.buildActivity(Clouldbackup.class, intent).setup().get();
        backup.findViewById(R.id.back_btn).performClick();
        assertTrue(backup.isFinishing());
    }
}
