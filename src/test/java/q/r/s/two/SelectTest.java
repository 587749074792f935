/*
 * Checks row selection and the bulk actions on Activity_Home's file list, plus swipe delete,
 * against three files in recovery_folder. setUp writes alpha, beta and gamma with contents built
 * from their names and starts the home screen. A long press enters selection mode and ticks a row;
 * later taps tick more rows, and the speed dial deletes, restores, selects or unselects them. Rows
 * are read straight from the list's children without scrolling, which holds only while every row
 * is laid out. Names are read back, never assumed from a position.
 */
package q.r.s.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Selecting rows and acting on them with the speed dial; swipe to delete. */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {
    /**
     * The toast text is compared character for character, so this string must match the app's own
     * spelling.
     */
    private static final String NONE_TICKED = "You haven't selected atleast one file";
    private static final String[] NAMES = {"alpha.txt", "beta.pdf", "gamma.txt"};

    private File folder;
    private File dcim;
    private Activity_Home home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        folder = TestSupport.recoveryFolder();
        for (int i = 0; i < NAMES.length; i++) {
            // For i = 0, 1 and 2 the times are 1600000000000, 1600000001000 and 1600000002000 ms.
            TestSupport.write(folder, NAMES[i], content(NAMES[i]), 1_600_000_000_000L + i * 1000L);
        }
        dcim = new File(TestSupport.external(), "DCIM");
        dcim.mkdirs();
        home = TestSupport.startHome();
        list = home.findViewById(R.id.flist);
        assertEquals(3, list.getCount());
    }

    @Test
    public void longPressAndTapTickRowsAndDeleteRemovesThem() throws Exception {
        longPress(0);
        assertTrue(ticked(0));
        assertTrue(AppSettings.selectionMode);
        // In selection mode a tap ticks the row instead of opening the details dialog, as the null
        // latest dialog below confirms.
        list.performItemClick(row(1), 1, 0);
        assertTrue(ticked(1));
        assertFalse(ticked(2));
        assertNull(ShadowDialog.getLatestDialog());
        String kept = name(2);

        fab(R.id.action_del);

        assertEquals(Arrays.asList(kept), Arrays.asList(folder.list()));
        assertEquals(Arrays.asList(kept), names());
    }

    @Test
    public void selectAllUnselectAllAndRestoreMovesEveryFileWhole() throws Exception {
        longPress(1);
        fab(R.id.action_selectall);
        for (int i = 0; i < 3; i++) assertTrue(ticked(i));
        fab(R.id.action_unselectall);
        for (int i = 0; i < 3; i++) assertFalse(ticked(i));

        longPress(1);
        fab(R.id.action_selectall);
        fab(R.id.action_restore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(dcim.getPath(), ((TextView) dialog.findViewById(R.id.res_loc)).getText().toString());
        dialog.findViewById(R.id.last_save).performClick();
        TestSupport.idle();

        for (String name : NAMES) {
            assertArrayEquals(name, content(name), Files.readAllBytes(new File(dcim, name).toPath()));
        }
        assertEquals(0, folder.list().length);
        assertEquals(0, list.getCount());
    }

    @Test
    public void emptySelectionToastsAndChangesNothing() throws Exception {
        fab(R.id.action_del);
        assertEquals(NONE_TICKED, ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toasts means the next check cannot pass on the delete's toast.
        ShadowToast.reset();
        fab(R.id.action_restore);
        assertEquals(NONE_TICKED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        fab(R.id.action_unselectall);
        // Unselect all with nothing ticked shows its own wording.
        assertEquals("You haven't selected atleast any file", ShadowToast.getTextOfLatestToast());

        for (String name : NAMES) {
            assertArrayEquals(content(name), Files.readAllBytes(new File(folder, name).toPath()));
        }
        assertEquals(0, dcim.list().length);
        assertEquals(3, list.getCount());
    }

    @Test
    public void firstBackClearsTicksSecondBackCloses() {
        longPress(0);
        list.performItemClick(row(2), 2, 0);

        home.onBackPressed();
        TestSupport.idle();
        for (int i = 0; i < 3; i++) assertFalse(ticked(i));
        // The first back only clears the ticks, and the activity stays open.
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void swipeShowsBinAndTapDeletesThatFile() {
        View swiped = row(1);
        String gone = name(1);
        // The touches go to the list itself, so y is the middle of the row in the list's
        // coordinates.
        float y = swiped.getTop() + swiped.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, 250, y);
        // dx = 150 - 250 = -100 and dy = 0; the move is past the touch slop and mostly horizontal,
        // so SwipeMenuListView takes it as a swipe towards the left and shows the menu.
        touch(MotionEvent.ACTION_MOVE, 150, y);
        touch(MotionEvent.ACTION_UP, 150, y);
        // Each row is wrapped in a frame whose second child is the swipe menu.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(1)).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The menu holds a single item, the bin.
        assertEquals(1, menu.getChildCount());

        // Tapping item 0 reports this row to the app's menu listener, and idle lets the delete and
        // the rescan finish.
        menu.getChildAt(0).performClick();
        TestSupport.idle();

        assertFalse(new File(folder, gone).exists());
        assertEquals(2, folder.list().length);
        assertEquals(2, names().size());
        assertFalse(names().contains(gone));
    }

    @Test
    public void listIsOutOfReachWhileARescanFillsIt() throws Exception {
        for (int i = 0; i < 17; i++) {
            TestSupport.write(folder, "more" + i + ".txt", content("more" + i), 1_500_000_000_000L);
        }
        home = TestSupport.startHome();
        list = home.findViewById(R.id.flist);
        assertEquals(20, list.getCount());
        longPress(0);
        // pick does not idle, so the delete runs but its rescan's result waits on the main looper
        // during the drag.
        pick(R.id.action_del);

        // Before the rescan's result is shown, the user drags the list down to its end.
        int[] at = new int[2];
        // The drag goes through the activity, so its points are in window coordinates: 40 px in
        // from the list's left edge and 10 px above its bottom.
        list.getLocationInWindow(at);
        float x = at[0] + 40, y = at[1] + list.getHeight() - 10;
        drag(MotionEvent.ACTION_DOWN, x, y, 0);
        // Twenty moves of 150 px up, 100 ms apart, end 3000 px above the start at 2000 ms; dx
        // stays 0, so the swipe code leaves the gesture to the list as a scroll.
        for (int step = 1; step <= 20; step++) {
            drag(MotionEvent.ACTION_MOVE, x, y - step * 150, step * 100);
        }
        drag(MotionEvent.ACTION_CANCEL, x, y - 3000, 2100);
        // Only now is the rescan's result shown, on a list that has already been dragged.
        TestSupport.idle();

        assertEquals(View.VISIBLE, list.getVisibility());
        // One file deleted out of 20 leaves 19 rows and 19 files.
        assertEquals(19, list.getCount());
        assertEquals(19, folder.list().length);
    }

    private void drag(int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        home.dispatchTouchEvent(event);
        event.recycle();
    }

    private static byte[] content(String name) {
        // The hash of the name makes each file's bytes differ: for example, "bytes of alpha.txt /
        // " followed by that hash.
        return ("bytes of " + name + " / " + name.hashCode()).getBytes(StandardCharsets.UTF_8);
    }

    private View row(int position) {
        // There is no scrolling, so this works only for a row that is laid out; findViewById
        // reaches the app's views inside the swipe wrapper.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.filename)).getText().toString();
    }

    private boolean ticked(int position) {
        return row(position).findViewById(R.id.tick).getVisibility() == View.VISIBLE;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(name(i));
        return names;
    }

    private void longPress(int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(position), position, 0);
    }

    private void fab(int itemId) {
        pick(itemId);
        TestSupport.idle();
    }

    /** Opens the speed dial and picks the item; what it starts has not been shown yet. */
    private void pick(int itemId) {
        ViewGroup fab = home.findViewById(R.id.fab_speed);
        fab.getChildAt(0).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
