/*
 * Robolectric tests of Service_RemoveDuplicate, which scans recovery_folder for files with the
 * same content and deletes a duplicate. runService starts the service the way Activity_Recover
 * does and waits for any thread it spawned. The tests then check which files remain, and the two
 * static flags in TimeLineAdapter that report a change. The service subclass shows that a file
 * vanishing between the scan and the digests does not shift which file is deleted.
 */
package q.r.s.two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** Service_RemoveDuplicate deletes one of two identical files in recovery_folder. */
@RunWith(RobolectricTestRunner.class)
public class RemoveDuplicateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // The flags are static and persist between tests, so each test resets them before the
        // service can set them.
        TimeLineAdapter.isDuplicateChanges = false;
        TimeLineAdapter.isDupliHard = false;
    }

    /** Starts the service as Activity_Recover does and joins the thread it starts (bounded). */
    private static void runService() throws InterruptedException {
        runService(Service_RemoveDuplicate.class);
    }

    private static void runService(Class<? extends Service_RemoveDuplicate> service) throws InterruptedException {
        // Threads alive before the start; any thread missing from this set after startCommand
        // belongs to the service.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Robolectric.buildService(service).create().startCommand(0, 1);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                // Waits up to 10 s for each new thread and fails if one is still running, so the
                // file checks see the finished scan.
                t.join(10_000);
                assertFalse(t + " still running", t.isAlive());
            }
        }
    }

    @Test
    public void deletesOneOfTwoIdenticalFiles() throws Exception {
        File dir = TestSupport.recoveryFolder();
        byte[] same = {1, 2, 3, 4, 5, 6};
        File a = TestSupport.write(dir, "a.jpg", same, 1000L);
        File b = TestSupport.write(dir, "b.jpg", same, 2000L);
        // The same six bytes reversed: equal size but different content, so it must survive, which
        // shows that size alone does not decide.
        File sameSize = TestSupport.write(dir, "c.jpg", new byte[]{6, 5, 4, 3, 2, 1}, 3000L);
        File other = TestSupport.write(dir, "d.mp3", new byte[]{7, 7}, 4000L);

        runService();

        // XOR: exactly one of the two identical files is gone.
        assertTrue("exactly one of the identical files must remain", a.exists() ^ b.exists());
        assertArrayEquals(same, Files.readAllBytes((a.exists() ? a : b).toPath()));
        assertTrue(sameSize.exists());
        assertTrue(other.exists());
        assertTrue(TimeLineAdapter.isDupliHard);
        assertTrue(TimeLineAdapter.isDuplicateChanges);
    }

    /** The folder's files in listing order; the scan's indexes are positions in it. */
    static File[] listed;

    /** A file goes between the scan and the digests, as when the user deletes it meanwhile. */
    public static class FileGoesMeanwhile extends Service_RemoveDuplicate {
        @Override
        public void findDuplicates() {
            // Deletes the file at listing position 0 before the digests are computed; the
            // assertion fails the test if that delete did not happen.
            assertTrue(listed[0].delete());
            super.findDuplicates();
        }
    }

    @Test
    public void fileGoneBeforeDigestsLeavesOthersRight() throws Exception {
        File dir = TestSupport.recoveryFolder();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            TestSupport.write(dir, name, new byte[0], 1000L);
        }
        // Empty files are written first only to learn the listing order, which listFiles does not
        // fix; the contents are then written by position.
        listed = dir.listFiles();
        // Contents by listing position: 0 is the size of 1 and 2 and goes meanwhile, 1 and 2 are
        // the same, 3 is alone.
        byte[][] contents = {{9, 9, 9}, {1, 2, 3}, {1, 2, 3}, {7}};
        for (int i = 0; i < 4; i++) {
            TestSupport.write(dir, listed[i].getName(), contents[i], 1000L);
        }

        runService(FileGoesMeanwhile.class);

        assertTrue(listed[1].exists());
        // Of the equal pair, position 2 is removed and position 1 kept, even though position 0
        // vanished before the digests.
        assertFalse(listed[2].exists());
        assertTrue(listed[3].exists());
        assertTrue(TimeLineAdapter.isDupliHard);
    }

    @Test
    public void absentFolderDeletesNothing() throws Exception {
        byte[] same = {1, 2, 3};
        // The identical files sit in the external root with no recovery_folder; the service must
        // not delete them or create the folder, and both flags must stay false.
        File a = TestSupport.write(TestSupport.external(), "a.jpg", same, 1000L);
        File b = TestSupport.write(TestSupport.external(), "b.jpg", same, 1000L);

        runService();

        assertTrue(a.exists());
        assertTrue(b.exists());
        assertFalse(new File(TestSupport.external(), "recovery_folder").exists());
        assertFalse(TimeLineAdapter.isDupliHard);
        assertFalse(TimeLineAdapter.isDuplicateChanges);
    }
}
