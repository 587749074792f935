/*
 * Lazily created, unsynchronized singleton whose public string fields any caller can read or
 * reassign; getInstance builds it on the first call and then returns that same object.
 */
package q.r.s.two;

/**
 * Ad settings that the Settings screen hands to AppManager.showInterstitial.
 */
public final class ConfigValues {
    private static ConfigValues instance;

    public String adIdOn = "settings_images";
    public String adIdVideo = "settings_videos";
    public String adIdOther = "settings_audios";
    public String adUnitId = "settings_interstitial";
    public String adUnitKey = "settings";
    public String adMode = "interstitial";

    public static ConfigValues getInstance() {
        if (instance == null) {
            instance = new ConfigValues();
        }
        return instance;
    }
}
