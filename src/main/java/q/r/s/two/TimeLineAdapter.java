package q.r.s.two;

/**
 * Flags that Service_RemoveDuplicate sets when it has changed the recovery folder.
 */
public final class TimeLineAdapter {
    /**
     * Static, so they stay set until reset. Tests clear both first.
     */
    public static boolean isDuplicateChanges;
    public static boolean isDupliHard;
}
