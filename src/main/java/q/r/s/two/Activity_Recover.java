/*
 * Scans primary external storage, and a secondary volume when one is found, for files whose names
 * end in the active variant's extensions. Each match is copied into a recovery folder on primary
 * storage, after which the home screen opens and a duplicate-removal service starts. onCreate
 * resolves the secondary volume, from the mount table below API 24 or from the largest child of
 * "storage/" otherwise. It also resolves the primary path, sets per-type preference flags, and
 * wires up animations and buttons. Confirming the dialog starts a thread that animates the
 * progress bar and an AsyncTask that runs recoverFiles. The two share the volatile progress field,
 * and the animation stops once recoverFiles returns 100.
 */
package q.r.s.two;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Activity_Recover extends android.support.v7.app.AppCompatActivity {

    /**
     * storagePath is the primary external storage root. secondaryStoragePath is meaningful only
     * when hasSecondaryStorage is true. recoveryFolderName is filled in by recoverFiles.
     */
    public String recoveryFolderName, storagePath, secondaryStoragePath;
    public int sdkVersion;
    public String[] extensions;
    public boolean hasSecondaryStorage;
    public File externalStorageDir;
    ImageView instructionImage, setTextImage;
    ProgressBar progressBar;
    TextView submitText;
    /**
     * The background task writes this field and the animation thread reads it; volatile makes the
     * final 100 visible to that thread's loop.
     */
    volatile int progress = 0;

    /**
     * Converts usable bytes to megabytes, so 104857600 bytes gives 100.0. Any exception reports 0,
     * which stops every copy in recoverFiles because of its 50 MB check.
     */
    private static float getAvailableSpaceMb(String path) {
        try {
            return new File(path).getUsableSpace() / (1024f * 1024f);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    /**
     * Sums file lengths recursively under a directory. An exception anywhere in the tree, such as
     * iterating a null listFiles result for an unreadable folder, makes the whole call return 0
     * rather than a partial sum.
     */
    private long getFileSize(File path) {
        try {
            long size = 0;
            if (path.isDirectory()) {
                for (File child : path.listFiles())
                    size += getFileSize(child);
            } else
                size = path.length();
            return size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Adds each child once for every filter that accepts its name, so a directory whose name
     * matches is included too. It then recurses: a negative depth means unlimited, a positive
     * depth counts down, and 0 stops the descent. Any exception returns null.
     */
    private Collection<File> collectFiles(File dir,
                                          FilenameFilter[] filenameFilter, int depth) {
        try {

            Vector<File> files = new Vector<File>();
            File[] children = dir.listFiles();
            if (children != null) {
                for (File file : children) {
                    for (FilenameFilter extension : filenameFilter) {

                        if (filenameFilter == null
                                || extension.accept(dir, file.getName()))
                            files.add(file);
                    }

                    // With a negative depth, plain files are recursed into as well; their
                    // listFiles returns null, so they add nothing.
                    if (depth < 0 || (depth > 0 && file.isDirectory())) {
                        files.addAll(collectFiles(file, filenameFilter,
                                depth - 1));
                    }
                }
            }
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one suffix filter per extension and returns either absolute paths or bare names,
     * depending on returnOptions. For example, "jpg" matches "a.jpg" but not "a.jpeg". Any option
     * other than "name" or "path" yields an empty list.
     */
    private List<String> findFilesWithExtensions(String[] extensions, String storagePath, String returnOptions) {

        List<String> files = new ArrayList<>();

        FilenameFilter[] filenameFilters = new FilenameFilter[extensions.length];
        int i = 0;

        for (String extension : extensions) {

            // Each loop iteration's extension is effectively final, so every lambda captures its
            // own suffix.
            filenameFilters[i]
                    = (File dir, String name) -> name.endsWith(
                    "." + extension);

            i++;
        }


        // A depth of -1 scans the whole tree below storagePath.
        Collection<File> found = collectFiles(new File(storagePath), filenameFilters, -1);
        File[] filesArray = found.toArray(new File[found.size()]);

        for (File file : filesArray) {

            if (returnOptions.equals("name"))
                files.add(file.getName());
            else if (returnOptions.equals("path"))
                files.add(file.getAbsolutePath());
        }
        return files;
    }

    /**
     * Runs the mount command and keeps lines that contain vold, one of the listed filesystem types
     * and rw, skipping any line with asec. From each kept line it collects every space-separated
     * token that starts with "/" and does not mention vold. The HashSet drops repeated mount
     * points. If the command fails, the output stays empty and an empty array is returned.
     */
    private static String[] getExternalMountPoints() {
        HashSet<String> out = new HashSet<>();

        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";

        String s = "";

        try {

            final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // waitFor comes before reading, so the output is read only after mount has exited.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];

            // Only the bytes that each read filled are converted.
            int count;
            while ((count = is.read(buffer)) != -1)
                s = s + new String(buffer, 0, count);
            is.close();

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // parse output
        final String[] lines = s.split("\n");

        for (String line : lines) {

            if (!line.toLowerCase(Locale.US).contains("asec")) {

                if (line.matches(reg)) {

                    String[] parts = line.split(" ");

                    for (String part : parts) {

                        if (part.startsWith("/"))

                            if (!part.toLowerCase(Locale.US).contains("vold"))

                                out.add(part);
                    }
                }
            }
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * Always returns 100 once its work ends or fails, which is the value that stops the progress
     * animation.
     */
    public final int recoverFiles() {
        try {
            // extenions to be recovered

            // by default all extension array will be sent to recovery module
            extensions = getResources().getStringArray(R.array.prplus_extension_all);

            if (AppManager.getInstance().aaprVersion)
                extensions = getResources().getStringArray(R.array.extension_image);

            else if (AppManager.getInstance().aavrVersion)
                extensions = getResources().getStringArray(R.array.extension_video);

            else if (AppManager.getInstance().aaarVersion)
                extensions = getResources().getStringArray(R.array.extension_audio);

            else if (AppManager.getInstance().prplusVersion)
                extensions = getResources().getStringArray(R.array.prplus_extension_all);

            // final folder to save recovered files
            recoveryFolderName = (String) getResources().getText(R.string.prplus_str_recoveryfolder);


            // first generate list of files to be copied from main storage
            ArrayList<String> filesList = (ArrayList<String>) findFilesWithExtensions(extensions, storagePath, "path");
            // Names and paths come from two separate scans of the same tree, and recoverFiles
            // pairs index j of filesList with index j of filesNameList. Both lists must therefore
            // stay in the same order and always be extended together.
            ArrayList<String> filesNameList = (ArrayList<String>) findFilesWithExtensions(extensions, storagePath, "name");

            // then generate list of files to copied from secondary storage

            if (hasSecondaryStorage) {

                // Secondary results are appended after the primary ones in both lists, which keeps
                // each path paired with its name.
                filesList.addAll(findFilesWithExtensions(extensions, secondaryStoragePath, "path"));
                filesNameList.addAll(findFilesWithExtensions(extensions, secondaryStoragePath, "name"));
            }


            // The recovery folder is always on primary storage, even for files found on the
            // secondary volume.
            String pathToBeCreated = storagePath + "/" + recoveryFolderName;


            // create a new folder to save file in internal memory
            File newDir = new File(pathToBeCreated);
            if (!newDir.exists())
                newDir.mkdir();

            for (int j = 0; j < filesList.size(); j++) {

                String fileWithPathName = filesList.get(j);

                // Skips any path that contains the folder name, so files already in the recovery
                // folder are not copied into it again.
                if (!fileWithPathName.contains(recoveryFolderName)) {

                    File sourceFile = new File(fileWithPathName);

                    // The destination keeps only the source's file name. Two sources with the same
                    // name map to one destination, and the later copy replaces the earlier one.
                    File destinationFile = new File(storagePath + "/" + recoveryFolderName
                            + "/" + filesNameList.get(j));


                    // will start copying if 50 mb memory is available
                    if (getAvailableSpaceMb(storagePath) > 50) {

                        // A second gate, checked for each file, requires more than 50 MB of free
                        // RAM; availMem / 1048576 converts bytes to MB, so 104857600 gives 100.
                        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        activityManager.getMemoryInfo(mi);

                        if (mi.availMem / 1048576L > 50) {

                            try {

                                if (sourceFile.exists()) {

                                    if (!sourceFile.isDirectory()) {

                                        // createNewFile leaves an existing file in place; the
                                        // FileOutputStream opened next truncates it before
                                        // writing.
                                        destinationFile.createNewFile();

                                        FileInputStream fileInputStream = new FileInputStream(sourceFile);
                                        FileOutputStream fileOutputStream = new FileOutputStream(destinationFile);
                                        FileChannel src, dest = null;

                                        src = fileInputStream.getChannel();
                                        dest = fileOutputStream.getChannel();

                                        // transferFrom is asked for src.size() bytes, written
                                        // starting at position 0 of the destination.
                                        if (dest != null && src != null)

                                            dest.transferFrom(src, 0, src.size());

                                        if (src != null)
                                            src.close();

                                        if (dest != null)
                                            dest.close();

                                        fileInputStream.close();
                                        fileOutputStream.close();
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();

                            }
                            // copy functionality ends here
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception anywhere in the scan or copy ends the loop early, but control still
            // falls through to opening the home screen.
            e.printStackTrace();
        }

        // open the home screen once recovery is done
        Intent intent = new Intent(Activity_Recover.this, Activity_Home.class);
        startActivity(intent);
        finish();

        // The duplicate-removal service is started after this screen has been finished.
        startService(new Intent(Activity_Recover.this, Service_RemoveDuplicate.class));

        return 100; // return 100 to set progress to 100,indicating the completion of recovery process
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getDelegate() comes before setContentView.
        getDelegate();
        setContentView(R.layout.activity_scan);
        // Re-initialized here because this activity reads the variant flags from the singleton.
        AppManager.getInstance().init(getResources(), this);

        // set the per-type preferences for this app variant
        if(AppManager.getInstance().aaprVersion){

            // For each variant, its own media type's setting is set to "" and the other four to
            // "true". When no variant flag is set, all five settings are "".
            SettingsPrefs.getInstance().setImages("");
            SettingsPrefs.getInstance().setVideoChanges("true");
            SettingsPrefs.getInstance().setAudioChanges("true");
            SettingsPrefs.getInstance().setPdfChanges("true");
            SettingsPrefs.getInstance().setOthChanges("true");

        } else if(AppManager.getInstance().aavrVersion){

            SettingsPrefs.getInstance().setImages("true");
            SettingsPrefs.getInstance().setVideoChanges("");
            SettingsPrefs.getInstance().setAudioChanges("true");
            SettingsPrefs.getInstance().setPdfChanges("true");
            SettingsPrefs.getInstance().setOthChanges("true");

        } else if(AppManager.getInstance().aaarVersion){

            SettingsPrefs.getInstance().setImages("true");
            SettingsPrefs.getInstance().setVideoChanges("true");
            SettingsPrefs.getInstance().setAudioChanges("");
            SettingsPrefs.getInstance().setPdfChanges("true");
            SettingsPrefs.getInstance().setOthChanges("true");

        } else {

            SettingsPrefs.getInstance().setImages("");
            SettingsPrefs.getInstance().setVideoChanges("");
            SettingsPrefs.getInstance().setAudioChanges("");
            SettingsPrefs.getInstance().setPdfChanges("");
            SettingsPrefs.getInstance().setOthChanges("");
        }

        sdkVersion = Build.VERSION.SDK_INT;

        try {

            // Below API 24, each non-empty mount point overwrites secondaryStoragePath, so the
            // last one wins. Its last path segment is kept under "storage/", so "/mnt/media_rw/X1"
            // becomes "storage/X1".
            if (sdkVersion < Build.VERSION_CODES.N) {

                String[] paths = getExternalMountPoints();
                for (int i = 0; i < paths.length; i++)
                    if (!TextUtils.isEmpty(paths[i])) {

                        String[] segments = paths[i].split("/");

                        secondaryStoragePath = "storage/" + segments[segments.length - 1];
                        hasSecondaryStorage = true;

                    }


            } else {

                // From API 24 on, the child of "storage/" with the largest total size becomes the
                // secondary path. The strict greater-than keeps the first of equal sizes, and a
                // child totalling 0 bytes is never chosen.
                File externalStorage = new File("storage/");
                File[] files = externalStorage.listFiles();
                long max = 0;

                for (int i = 0; i < files.length; i++) {

                    if (getFileSize(files[i]) > max) {

                        secondaryStoragePath = files[i].getAbsolutePath();
                        max = getFileSize(files[i]);
                        hasSecondaryStorage = true;
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // If this throws, storagePath is "", and the later scans and the recovery folder path
            // are built from that empty root.
            externalStorageDir = Environment.getExternalStorageDirectory();
            storagePath = externalStorageDir.getAbsolutePath();

        } catch (Exception e) {

            storagePath = "";
            e.printStackTrace();
        }


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        submitText = (TextView) findViewById(R.id.submit);
        setTextImage = (ImageView) findViewById(R.id.settext);
        instructionImage = (ImageView) findViewById(R.id.instruction);

        YoYo.AnimationComposer animationBuilder = YoYo.with(Techniques.Shake);
        // A duration of 2000 ms is set on each builder before playOn(...) is called on the view.
        animationBuilder.duration(2000);
        animationBuilder.playOn(submitText);

        animationBuilder = YoYo.with(Techniques.RollIn);
        animationBuilder.duration(2000);
        animationBuilder.playOn(setTextImage);

        animationBuilder = YoYo.with(Techniques.RollIn);
        animationBuilder.duration(2000);
        animationBuilder.playOn(instructionImage);

        // click listener to set text imageview , which open settings page
        setTextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Recover.this, Activity_Settings.class);
                startActivity(intent);
            }
        });

        // click listener to instruciton image , which opens gif instrcutions describing states
        instructionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gif instructions dialog is not cancelable, so only its close button
                // dismisses it.
                final Dialog dialog = new Dialog(Activity_Recover.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.gifopener);

                ImageButton close = (ImageButton) dialog.findViewById(R.id.close);

                dialog.setCancelable(false);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on every resume. It acts only while the button shows the
        // recover label, so after the relabel to the recovering text, taps do nothing.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (submitText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.prplus_button_recover))) {
                    // The confirmation dialog and the interstitial are shown together. The
                    // controls are disabled and relabeled at once, and only the dialog's negative
                    // button restores them.
                    ShowDialog(Activity_Recover.this, UiStrings.getInstance().dialogTitle, UiStrings.getInstance().dialogMessage, UiStrings.getInstance().positiveButton, UiStrings.getInstance().negativeButton);

                    AppManager.getInstance().showInterstitial(AppManager.getInstance().interstitialAd);

                    instructionImage.setEnabled(false);
                    setTextImage.setEnabled(false);
                    submitText.setEnabled(false);
                    submitText.setText(UiStrings.getInstance().recoveringText);
                }
            }
        });

    }

    private void ShowDialog(final Activity_Recover recover, final String dialogTitle, final String dialogMessage, final String positiveButton, final String negativeButton) {

        // A null activity returns without showing anything, leaving the controls disabled.
        if (recover == null)
            return;
        try {

            final AlertDialog alertDialog = new AlertDialog.Builder(recover).create();
            alertDialog.setTitle(dialogTitle);
            alertDialog.setMessage(dialogMessage);

            alertDialog.setButton(alertDialog.BUTTON_POSITIVE, positiveButton, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The positive button starts two workers. This thread advances the bar
                            // one step every 100 ms, while the AsyncTask below runs recoverFiles
                            // and stores its 100.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Only recoverFiles returning 100 ends this loop; if it never
                                    // runs or never returns, the thread loops forever. The shown
                                    // value is kept apart, so it never overwrites that 100.
                                    int shown = progress;
                                    while (progress < 100) {
                                        progressBar.setProgress(shown);

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        if (shown == 99)
                                            shown = 0;
                                        else
                                            shown = shown + 1; // cycle progress between 0 and 99 until recovery sets it to 100
                                    }
                                }
                            }).start();


                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... voids) {

                                    try {
                                        // This is the only write to progress after its initial 0,
                                        // so the animation thread depends on it.
                                        progress = recoverFiles();
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                    return null;
                                }

                            }.execute();
                        }


                    });

            // Cancelling re-enables all three controls and restores the recover label, so the
            // listener set in onResume acts again.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButton, new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            instructionImage.setEnabled(true);
                            setTextImage.setEnabled(true);
                            submitText.setEnabled(true);
                            submitText.setText(UiStrings.getInstance().recoverButtonText);
                        }
                    });

            // Not cancelable, so one of the two buttons must be chosen; this keeps the controls
            // from staying disabled with no recovery running.
            alertDialog.setCancelable(false);
            alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
