package q.r.s.two;

/**
 * App-wide flags shared by Activity_Home and RecoveryFragment: the type filter, the sort order,
 * whether rows are being selected, and the folder a restore copies to.
 */
public final class AppSettings {
    /**
     * Plain statics: they start false or null and keep their values across screens until the
     * process ends.
     */
    public static boolean showAllFiles;
    public static boolean showImages;
    public static boolean showVideos;
    public static boolean showAudio;
    public static boolean showPdf;
    public static boolean showOthers;
    public static boolean sortByName;
    public static boolean sortBySize;
    public static boolean sortByDate;
    public static boolean selectionMode;
    public static String savedLocation;
}
