/*
 * Robolectric tests of Activity_Recover. Files are written under the external storage folder and
 * the screen is started. tapRecover taps the submit button and checks the confirm dialog's texts
 * against UiStrings. Yes must copy every file with a recoverable extension, including files in
 * nested folders, into recovery_folder, then open Activity_Home and start Service_RemoveDuplicate.
 * No must restore the button and controls without copying anything.
 */
package q.r.s.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Activity_Recover copies matching files into recovery_folder; help and settings icons. */
@RunWith(RobolectricTestRunner.class)
public class RecoverTest {

    private Activity_Recover recover;
    private TextView submit;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        TestSupport.enoughMemory();
    }

    private void start() {
        recover = Robolectric.buildActivity(Activity_Recover.class).setup().get();
        // submit is the recover button; the tests follow its label and its enabled state.
        submit = recover.findViewById(R.id.submit);
    }

    /** Taps Recover and returns the confirm dialog, checking its texts. */
    private AlertDialog tapRecover() {
        submit.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        UiStrings ui = UiStrings.getInstance();
        assertTrue(dialog.isShowing());
        assertEquals(ui.dialogTitle, shadowOf(dialog).getTitle().toString());
        assertEquals(ui.dialogMessage, shadowOf(dialog).getMessage().toString());
        assertEquals(ui.positiveButton, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(ui.negativeButton, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    /**
     * The recover button, the help icon and the settings icon are expected to be enabled or
     * disabled together.
     */
    private void assertControlsEnabled(boolean enabled) {
        assertEquals(enabled, submit.isEnabled());
        assertEquals(enabled, recover.findViewById(R.id.instruction).isEnabled());
        assertEquals(enabled, recover.findViewById(R.id.settext).isEnabled());
    }

    @Test
    public void recovery() throws Exception {
        File ext = TestSupport.external();
        // Four files with kept extensions, one of them two folders deep; each copy is looked up by
        // name alone in recovery_folder, so nested files are expected to land flat there.
        File[] kept = {
                TestSupport.write(ext, "photo.jpg", new byte[]{1, 2, 3}, 1000L),
                TestSupport.write(ext, "song.mp3", new byte[]{4, 5, 6, 7}, 1000L),
                TestSupport.write(ext, "paper.pdf", new byte[]{8}, 1000L),
                TestSupport.write(new File(ext, "Sub/Deeper"), "clip.mp4", new byte[]{9, 9, 9, 9, 9}, 1000L)};
        // A file with an unknown extension, which must not be copied.
        TestSupport.write(ext, "notes.xyz", new byte[]{10, 11}, 1000L);
        start();
        assertEquals(recover.getString(R.string.prplus_button_recover), submit.getText().toString());

        AlertDialog dialog = tapRecover();
        // While the dialog is up, the button reads recoveringText and all three controls stay
        // disabled until the user answers.
        assertEquals(UiStrings.getInstance().recoveringText, submit.getText().toString());
        assertControlsEnabled(false);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the copy finish before the folder is checked.
        TestSupport.idle();

        File folder = new File(ext, "recovery_folder");
        for (File source : kept) {
            File copy = new File(folder, source.getName());
            assertTrue(copy + " missing", copy.isFile());
            assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        }
        assertFalse(new File(folder, "notes.xyz").exists());
        // Exactly the four kept files, so nothing besides them was added.
        assertEquals(kept.length, folder.list().length);
        Intent home = shadowOf(recover).getNextStartedActivity();
        assertEquals(Activity_Home.class.getName(), home.getComponent().getClassName());
        // After copying, the duplicate remover must be started from the application.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Service_RemoveDuplicate.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void noReenablesAndRecoverWorksAgain() {
        start();
        AlertDialog first = tapRecover();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        assertFalse(first.isShowing());
        assertControlsEnabled(true);
        assertEquals(recover.getString(R.string.prplus_button_recover), submit.getText().toString());
        // A second tap must build a new dialog, which shows that Recover works again after No.
        assertNotSame(first, tapRecover());
        // No was pressed, so no recovery_folder may exist.
        assertFalse(new File(TestSupport.external(), "recovery_folder").exists());
    }

    @Test
    public void helpDialogClosesAndSettingsIconOpensSettings() {
        start();
        recover.findViewById(R.id.instruction).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        View close = help.findViewById(R.id.close);
        close.performClick();
        assertFalse(help.isShowing());

        // The settings icon starts Activity_Settings.
        recover.findViewById(R.id.settext).performClick();
        Intent settings = shadowOf(recover).getNextStartedActivity();
        assertEquals(Activity_Settings.class.getName(), settings.getComponent().getClassName());
    }
}
