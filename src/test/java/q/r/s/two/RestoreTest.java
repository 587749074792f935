/*
 * Drives Activity_Home's restore flow and checks each move on disk and in the list. setUp writes
 * three files with different bytes into recovery_folder, makes empty DCIM and Chosen folders, and
 * starts the home screen. Each test reaches a restore dialog in one of two ways: by ticking rows
 * and picking Restore on the speed dial, or by tapping a row for its details and pressing fabres.
 * It then presses last_save to move the files to the folder shown in res_loc, or presses select
 * and answers the folder chooser with receiveResult.
 */
package q.r.s.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The restore dialog moves files to DCIM, to a chosen folder it remembers, or reports nothing selected. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    /**
     * The two contents differ in length and in bytes, so a file written under the other's name, or
     * cut short, fails assertArrayEquals.
     */
    private static final byte[] ONE = {1, 1, 1}, TWO = {2, 2, 2, 2};
    private File one, two, dcim, chosen;
    private Activity_Home home;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        File recovery = TestSupport.recoveryFolder();
        one = TestSupport.write(recovery, "one.jpg", ONE, 1000L);
        two = TestSupport.write(recovery, "two.mp3", TWO, 2000L);
        // three.pdf is never restored, so when it is the only row left, only the chosen files have
        // left the list.
        TestSupport.write(recovery, "three.pdf", new byte[]{3}, 3000L);
        dcim = new File(TestSupport.external(), "DCIM");
        chosen = new File(TestSupport.external(), "Chosen");
        // mkdirs gives false for a folder that already exists, so this also proves that both
        // targets start out absent and empty.
        assertTrue(dcim.mkdirs() && chosen.mkdirs());
        home = TestSupport.startHome();
    }

    @Test
    public void lastSavedLocationDefaultsToDcim() throws Exception {
        Dialog dialog = restoreTicked("one.jpg", "two.mp3");
        assertEquals(dcim.getPath(), TestSupport.text(dialog, R.id.res_loc));

        dialog.findViewById(R.id.last_save).performClick();
        // The move runs inside execute(), and its result, with the toast and the rescan, arrives
        // on this idle of the main looper.
        TestSupport.idle();
        assertArrayEquals(ONE, Files.readAllBytes(new File(dcim, "one.jpg").toPath()));
        assertArrayEquals(TWO, Files.readAllBytes(new File(dcim, "two.mp3").toPath()));
        assertFalse(one.exists() || two.exists());
        assertEquals(Arrays.asList("three.pdf"), names());
        assertEquals("Successfully Restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenFolderIsUsedAndReused() throws Exception {
        // A tap with nothing ticked opens the file's details dialog, and fabres there opens the
        // restore dialog for that one file.
        openDetails("one.jpg").findViewById(R.id.fabres).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(DirectoryChooserActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.hasExtra("config"));
        // Starting the chooser with the app's request shows that the chooser accepts that intent
        // and its config extra; its own answer is not used, because the test sends one below.
        Robolectric.buildActivity(DirectoryChooserActivity.class, request).setup();

        // Result code 1 with a selected_dir extra is the answer the app takes as a chosen folder,
        // as the move checked next shows.
        shadowOf(home).receiveResult(request, 1, new Intent().putExtra("selected_dir", chosen.getPath()));
        TestSupport.idle();
        assertArrayEquals(ONE, Files.readAllBytes(new File(chosen, "one.jpg").toPath()));
        assertFalse(one.exists());
        // The chosen folder is kept as last_save_loc, and the next dialog reads it from there.
        assertEquals(chosen.getPath(), PreferenceManager.getDefaultSharedPreferences(home).getString("last_save_loc", null));
        assertFalse(names().contains("one.jpg"));

        openDetails("two.mp3").findViewById(R.id.fabres).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(chosen.getPath(), TestSupport.text(dialog, R.id.res_loc));
        dialog.findViewById(R.id.last_save).performClick();
        TestSupport.idle();
        assertArrayEquals(TWO, Files.readAllBytes(new File(chosen, "two.mp3").toPath()));
        assertFalse(two.exists());
        assertEquals(Arrays.asList("three.pdf"), names());
    }

    @Test
    public void chooserAnswerWithNothingSelectedMovesNothing() throws Exception {
        restoreTicked("one.jpg").findViewById(R.id.select).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        // The ticks are cleared before the chooser answers, so the late answer meets an empty
        // selection.
        home.onBackPressed(); // Back clears the ticks.

        shadowOf(home).receiveResult(request, 1, new Intent().putExtra("selected_dir", chosen.getPath()));
        TestSupport.idle();
        assertEquals("Nothing Selected", ShadowToast.getTextOfLatestToast());
        assertTrue(one.exists());
        // Nothing reaches the chosen folder, and, unlike after a real move, the folder is not
        // stored.
        assertEquals(0, chosen.list().length);
        assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("last_save_loc", null));
    }

    @Test
    public void closedDetailsRestoreLeavesTheNextOneWhole() throws Exception {
        openDetails("one.jpg").findViewById(R.id.fabres).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clayout).performClick(); // closes it

        openDetails("two.mp3").findViewById(R.id.fabres).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.last_save).performClick();
        TestSupport.idle();
        assertArrayEquals(TWO, Files.readAllBytes(new File(dcim, "two.mp3").toPath()));
        // Closing the first dialog must drop its file, so only two.mp3 moves.
        assertTrue(one.exists());
        assertEquals("Successfully Restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreLosesNoFile() throws Exception {
        // Names that differ only in case are listed alike, so ticking one row picks both.
        File upper = TestSupport.write(TestSupport.recoveryFolder(), "One.jpg", TWO, 4000L);
        home = TestSupport.startHome();
        ListView list = home.findViewById(R.id.flist);
        // Both rows read one.jpg; lastIndexOf ticks the second of them, and restoreTicked below
        // ticks the first by indexOf.
        int position = names().lastIndexOf("one.jpg");
        list.getOnItemLongClickListener().onItemLongClick(list, TestSupport.row(list, position), position, 0);
        restoreTicked("one.jpg").findViewById(R.id.last_save).performClick();
        TestSupport.idle();
        assertArrayEquals(ONE, Files.readAllBytes(new File(dcim, "one.jpg").toPath()));
        // One.jpg holds TWO's bytes, so each target must keep its own name and its own content,
        // and neither may overwrite the other.
        assertArrayEquals(TWO, Files.readAllBytes(new File(dcim, "One.jpg").toPath()));
        assertFalse(one.exists() || upper.exists());

        // A restore into the folder the file is in leaves it there.
        restoreTicked("two.mp3").findViewById(R.id.select).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(request, 1, new Intent().putExtra("selected_dir", two.getParent()));
        TestSupport.idle();
        // Moving a file onto its own path must leave its bytes in place, neither deleted nor
        // emptied.
        assertArrayEquals(TWO, Files.readAllBytes(two.toPath()));
    }

    /** Long-presses the rows, then chooses Restore on the speed dial; returns the restore dialog. */
    private Dialog restoreTicked(String... names) {
        ListView list = home.findViewById(R.id.flist);
        for (String name : names) {
            // names() reads every row by scrolling to it, so this position follows the list's
            // current order.
            int position = names().indexOf(name);
            // The listener is called directly with the row that TestSupport.row scrolled into
            // view, just as a long press would call it.
            list.getOnItemLongClickListener().onItemLongClick(list, TestSupport.row(list, position), position, 0);
        }
        ((ViewGroup) home.findViewById(R.id.fab_speed)).getChildAt(0).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_restore, 0);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openDetails(String name) {
        ListView list = home.findViewById(R.id.flist);
        int position = names().indexOf(name);
        // A plain tap goes through the list's item click path; idle lets the dialog it opens show.
        list.performItemClick(TestSupport.row(list, position), position, 0);
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private List<String> names() {
        return TestSupport.names(home.findViewById(R.id.flist));
    }
}
