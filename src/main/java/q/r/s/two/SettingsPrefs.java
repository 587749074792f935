/*
 * Wraps one private SharedPreferences file in a lazily created singleton built from
 * PhotoRecovery's application context. Each setter writes one key through a shared editor and
 * commits at once. The string getters default to an empty string, and getViewStatus defaults to
 * true.
 */
package q.r.s.two;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsPrefs {
    private static SettingsPrefs instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    public static String lastValue;

    private SettingsPrefs(Context context) {
        prefs = context.getSharedPreferences("uva.hike.uvahike", Context.MODE_PRIVATE);
        // The single editor is kept and reused by every setter; commit() writes synchronously and
        // returns only after the write.
        editor = prefs.edit();
    }

    public static SettingsPrefs getInstance() {
        // instanceof is false for null, so the first call creates the instance and later calls
        // reuse it.
        if (SettingsPrefs.instance instanceof SettingsPrefs) {
            return SettingsPrefs.instance;
        }

        SettingsPrefs.instance = new SettingsPrefs(PhotoRecovery.getInstance()
                .getApplicationContext());
        return SettingsPrefs.instance;
    }

    /**
     * Activity_Settings stores "true" to turn a row Off and "" to turn it On. The key strings here
     * must stay as written, since stored values are read back only under the same names.
     */
    public void setImages(String value) {
       editor.putString("images",value);
        editor.commit();
    }

    public String getImages() {
        return prefs.getString("images", "");
    }
    public void setVideoChanges(String value) {
        editor.putString("videochnages",value);
        editor.commit();
    }
    public String getVideoChanges() {
        return prefs.getString("videochnages", "");
    }
    public void setAudioChanges(String value) {
        editor.putString("audiochnages",value);
        editor.commit();
    }
    public String getAudioChanges() {
        return prefs.getString("audiochnages", "");
    }
    public void setPdfChanges(String value) {
        editor.putString("pdfchnages",value);
        editor.commit();
    }
    public String getPdfChanges() {
        return prefs.getString("pdfchnages", "");
    }
    public void setOthChanges(String value) {
        editor.putString("othchnages",value);
        editor.commit();
    }
    public String getOthChanges() {
        return prefs.getString("othchnages", "");
    }

    public void setViewStatus(boolean viewStatus) {
        editor.putBoolean("view_status", viewStatus);
        editor.commit();
    }

    public boolean getViewStatus() {
        return prefs.getBoolean("view_status", true);
    }

}
