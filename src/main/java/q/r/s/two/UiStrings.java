package q.r.s.two;

/**
 * Texts of Activity_Recover's confirm dialog and of its recover button.
 */
public final class UiStrings {
    private static UiStrings instance;

    public String dialogTitle = "Recover files";
    public String dialogMessage = "Copy the files found on this device into recovery_folder?";
    public String positiveButton = "Yes";
    public String negativeButton = "No";
    // Shown on the button while recovery runs.
    public String recoveringText = "Recovering...";
    // The recover label, which the button needs to act again.
    public String recoverButtonText = PhotoRecovery.getInstance().getString(R.string.prplus_button_recover);

    /**
     * The first call runs the field initializers, which read a string through PhotoRecovery, so
     * PhotoRecovery must be ready by then.
     */
    public static UiStrings getInstance() {
        if (instance == null) {
            instance = new UiStrings();
        }
        return instance;
    }
}
