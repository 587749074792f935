/*
 * Robolectric tests of Activity_CheckPermission. On setup the activity requests write storage
 * permission with code 100, and the tests then call onRequestPermissionsResult directly. A grant
 * must start Activity_Recover and finish. A denial or an empty results array must show the failure
 * toast and finish without starting any app screen.
 */
package q.r.s.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launcher asks for storage permission, then opens Activity_Recover or closes. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void grantOpensRecover() {
        Activity_CheckPermission launcher = Robolectric.buildActivity(Activity_CheckPermission.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // With no variant flag set, launching loads the shared interstitial and uses the unit id
        // of the build that recovers all types.
        assertTrue(AppManager.getInstance().interstitialAd.isLoaded());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aapr_pr_algorithm1_interstitialadid),
                AppManager.getInstance().interstitialAdId);

        launcher.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Activity_Recover.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        System.out.println("Started after the grant: " + next.getComponent().getShortClassName());
        // Setting up the started Activity_Recover from that intent checks that it can open after
        // the grant.
        Robolectric.buildActivity(Activity_Recover.class, next).setup();
    }

    @Test
    public void denialOrEmptyAnswerToastsAndFinishes() {
        String failText = RuntimeEnvironment.getApplication().getString(R.string.prplus_str_failpermission);
        // A denial and an empty results array; both must be treated as a refusal.
        int[][] answers = {{PackageManager.PERMISSION_DENIED}, {}};
        for (int[] answer : answers) {
            Activity_CheckPermission launcher = Robolectric.buildActivity(Activity_CheckPermission.class).setup().get();
            launcher.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, answer);
            assertEquals(failText, ShadowToast.getTextOfLatestToast());
            assertTrue(launcher.isFinishing());
            // Drains every started intent; each must be implicit, with no component, so no app
            // screen was opened.
            for (Intent started = shadowOf(launcher).getNextStartedActivity(); started != null; started = shadowOf(launcher).getNextStartedActivity()) {
                assertEquals(null, started.getComponent());
            }
        }
    }
}
