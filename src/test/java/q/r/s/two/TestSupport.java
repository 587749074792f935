package q.r.s.two;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Shared set-up: app-wide state back to a first start, and files on the fake external storage. */
final class TestSupport {

    /** Robolectric keeps the app's static singletons between tests; each test starts them afresh. */
    static void freshApp() throws Exception {
        Field prefs = SettingsPrefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        // Field.set with a null target works only because the field is static.
        prefs.set(null, null);
        Field manager = AppManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        for (Field flag : AppSettings.class.getFields()) {
            // Only public fields are reset: booleans to false, the rest to null. A primitive field
            // of any other type, or an instance field, would make set throw.
            flag.set(null, flag.getType() == boolean.class ? (Object) false : null);
        }
        // FileProvider keeps the roots it read, and each test has its own external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // AsyncTask work runs at execute(), its result on the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static File external() {
        return Environment.getExternalStorageDirectory();
    }

    static File recoveryFolder() {
        File dir = new File(external(), "recovery_folder");
        dir.mkdirs();
        return dir;
    }

    static File write(File dir, String name, byte[] data, long modified) throws IOException {
        // Makes the folder if needed, so any path works.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // Set after the stream closes, since writing the data would change the time again.
        file.setLastModified(modified);
        return file;
    }

    /** Free memory above Activity_Recover's 50 MB floor, as a device reports it. */
    static void enoughMemory() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 512 MB, that is 536,870,912 bytes.
        info.availMem = 512L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(info);
    }

    /** The launcher runs first, as on a device, so AppManager holds its resources. */
    static Activity_Home startHome() {
        Robolectric.buildActivity(Activity_CheckPermission.class).setup();
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class, new Intent()).setup().get();
        // Runs what the start posted, so the list is filled when this returns.
        idle();
        return home;
    }

    /** Scrolls so the row at position is laid out, and returns it. */
    static View row(ListView list, int position) {
        // Scrolls so the row is laid out; child indexes are then relative to the first visible
        // row.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The file names on every row of the list, in order. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is scrolled to in turn, so the list ends at its last row.
            names.add(((TextView) row(list, i).findViewById(R.id.filename)).getText().toString());
        }
        return names;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
