/*
 * Robolectric tests that write six files into the recovery folder with set sizes and modification
 * times, start Activity_Home, and check what the list, the grid, the filter dialog, the sort
 * dialog and the drawer show. Each test starts from TestSupport.freshApp. names() is the shared
 * check that the visible list holds one laid-out row for each adapter item, which is why the
 * screen is configured tall. Expected names are lowercase because the screen shows file names that
 * way, so Photo.JPG appears as photo.jpg.
 */
package q.r.s.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** Browse recovered files (list, grid, empty), filter by type, sort, drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough that every row is laid out
public class BrowseTest {
    /**
     * Milliseconds in a day. Each file's age in FILES is multiplied by this and subtracted from
     * BASE to give its modification time, so age 0 is the newest file.
     */
    private static final long DAY = 86_400_000L;
    private static final long BASE = 1_600_000_000_000L;
    // file name on disk, size in bytes, age in days (0 = newest)
    private static final Object[][] FILES = {
            {"Photo.JPG", 1536, 1}, {"beach.png", 2048, 3}, {"song.mp3", 3000, 2},
            {"Manual.pdf", 5000, 4}, {"clip.mp4", 10000, 5}, {"notes.txt", 100, 0}};

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
    }

    /**
     * Writes each FILES entry as a zero-filled file of the given size, modified age days before
     * BASE; for example clip.mp4 gets 10000 bytes and time BASE - 5 * DAY.
     */
    private static void writeFiles() throws Exception {
        for (Object[] f : FILES) {
            TestSupport.write(TestSupport.recoveryFolder(), (String) f[0], new byte[(Integer) f[1]],
                    BASE - (Integer) f[2] * DAY);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The names on the rows the list or grid shows, after checking every row is laid out. */
    private static List<String> names(Activity_Home home, int listId) {
        AbsListView list = home.findViewById(listId);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.filename));
        }
        // Fails if some adapter items have no laid-out child, which would let the name checks see
        // only part of the list.
        assertEquals(list.getAdapter().getCount(), out.size());
        return out;
    }

    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void listShowsNameSizeAndDateOfEveryFile() throws Exception {
        writeFiles();
        Activity_Home home = TestSupport.startHome();
        AbsListView list = home.findViewById(R.id.flist);
        assertEquals(set("photo.jpg", "beach.png", "song.mp3", "manual.pdf", "clip.mp4", "notes.txt"),
                new HashSet<>(names(home, R.id.flist)));
        // Expected size labels by FILES index, counted in units of 1024: 1536 gives 1.5 KB, 3000
        // is 2.93 so 2.9 KB, 10000 is 9.77 so 9.8 KB, and 100 stays in bytes.
        String[] sizes = {"1.5 KB", "2 KB", "2.9 KB", "4.9 KB", "9.8 KB", "100 B"};
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows can come in any order, so each row's FILES index is found by matching the
            // lowercased file name before its size and date are compared.
            int f = 0;
            while (!((String) FILES[f][0]).toLowerCase().equals(text(row, R.id.filename))) f++;
            assertEquals(sizes[f], text(row, R.id.file_size));
            // The date label is expected to be Date.toString of the file's modification time.
            assertEquals("" + new Date(BASE - (Integer) FILES[f][2] * DAY), text(row, R.id.file_date));
        }
        assertEquals(View.GONE, home.findViewById(R.id.nofile).getVisibility());
        // The build that recovers all types, not debuggable: its own interstitial unit.
        assertEquals(home.getString(R.string.aapr_pr_algorithm1_interstitialadid), home.interstitialAdId);
    }

    @Test
    public void emptyFolderSaysNoFile() {
        // Only the recovery folder is set up here; no files are written into it.
        TestSupport.recoveryFolder();
        Activity_Home home = TestSupport.startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.nofile).getVisibility());
        assertEquals("No File is exist", text(home.getWindow().getDecorView(), R.id.nofile));
        assertEquals(0, ((AbsListView) home.findViewById(R.id.flist)).getChildCount());
    }

    @Test
    public void listGridSwitchIsSavedAndReopensInGrid() throws Exception {
        writeFiles();
        Activity_Home home = TestSupport.startHome();
        // The switch saves grid mode (getViewStatus becomes false), finishes this screen and
        // starts a new Activity_Home; the test builds that new screen from the intent to see it
        // open in the grid.
        home.findViewById(R.id.listgrid).performClick();

        assertFalse(SettingsPrefs.getInstance().getViewStatus());
        assertTrue(home.isFinishing());
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_Home.class.getName(), again.getComponent().getClassName());
        Activity_Home grid = Robolectric.buildActivity(Activity_Home.class, again).setup().get();
        TestSupport.idle();
        // In grid mode the list view is GONE, and the same six names appear in the grid instead.
        assertEquals(View.GONE, grid.findViewById(R.id.flist).getVisibility());
        assertEquals(set("photo.jpg", "beach.png", "song.mp3", "manual.pdf", "clip.mp4", "notes.txt"),
                new HashSet<>(names(grid, R.id.allfilegrid)));
    }

    @Test
    public void eachTypeFilterReloadsMarksAndNamesIt() throws Exception {
        writeFiles();
        Activity_Home home = TestSupport.startHome();
        int[] rows = {R.id.imageslay, R.id.videoslay, R.id.audiolay, R.id.pdflay, R.id.othlay, R.id.allfilelay};
        int[] marks = {R.id.imagesr, R.id.videosr, R.id.audior, R.id.pdfr, R.id.othr, R.id.allfiler};
        String[] headers = {"Images", "Videos", "Audio", "Pdf", "Others", "ALL File"};
        // Expected names for each filter, in the order of rows: Images takes both png and jpg, txt
        // counts as Others, and ALL File takes all six.
        List<HashSet<String>> shown = Arrays.asList(set("photo.jpg", "beach.png"), set("clip.mp4"),
                set("song.mp3"), set("manual.pdf"), set("notes.txt"),
                set("photo.jpg", "beach.png", "song.mp3", "manual.pdf", "clip.mp4", "notes.txt"));
        Dialog previous = null;
        for (int k = 0; k < rows.length; k++) {
            View header = home.findViewById(R.id.headerlay);
            assertTrue("header still clickable before opening " + k, header.isClickable());
            header.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Each header tap must build a new dialog, so the marks checked below come from the
            // dialog in which the choice was just made.
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(rows[k]).performClick();
            TestSupport.idle();

            assertFalse(dialog.isShowing());
            // Only the chosen row's check mark is VISIBLE; every other mark is INVISIBLE.
            for (int m = 0; m < marks.length; m++) {
                assertEquals(m == k ? View.VISIBLE : View.INVISIBLE, dialog.findViewById(marks[m]).getVisibility());
            }
            assertEquals(headers[k], text(home.getWindow().getDecorView(), R.id.subheader));
            assertEquals(shown.get(k), new HashSet<>(names(home, R.id.flist)));
            previous = dialog;
        }
    }

    @Test
    public void sortByNameSizeAndDate() throws Exception {
        writeFiles();
        Activity_Home home = TestSupport.startHome();
        int[] choices = {R.id.namelay, R.id.sizelay, R.id.datelay};
        // Orders traced from FILES: by name alphabetically; by size largest first (clip 10000,
        // manual 5000, song 3000, beach 2048, photo 1536, notes 100); by date newest first, ages 0
        // to 5.
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("beach.png", "clip.mp4", "manual.pdf", "notes.txt", "photo.jpg", "song.mp3"),
                Arrays.asList("clip.mp4", "manual.pdf", "song.mp3", "beach.png", "photo.jpg", "notes.txt"),
                Arrays.asList("notes.txt", "photo.jpg", "song.mp3", "beach.png", "manual.pdf", "clip.mp4"));
        for (int k = 0; k < choices.length; k++) {
            home.findViewById(R.id.sort).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choices[k]).performClick();
            TestSupport.idle();
            assertFalse(dialog.isShowing());
            // Order is compared exactly here, unlike the set comparisons in the other tests.
            assertEquals(orders.get(k), names(home, R.id.flist));
        }
    }

    @Test
    public void drawerShareSendsTextAndSettingsOpensSettings() {
        Activity_Home home = TestSupport.startHome();
        NavigationView drawer = home.findViewById(R.id.shitstuff);

        // Menu items are fired directly without opening the drawer; share must start a plain-text
        // ACTION_SEND carrying the store text.
        drawer.getMenu().performIdentifierAction(R.id.share, 0);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Hey check out this awesome app at: https://play.google.com/store/apps/details?id=com.example.prapp",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The settings item must start Activity_Settings as the next activity.
        drawer.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(Activity_Settings.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
