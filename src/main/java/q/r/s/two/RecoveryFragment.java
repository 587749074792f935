/*
 * Lists the files in the recovery_folder directory of external storage and lets the user preview,
 * share, delete, or move them to a chosen folder, while tracking which rows are selected.
 * LoadFilesTask scans the folder on a background thread and splits the entries into per-type lists
 * plus an all-files list. It then binds the list and grid listeners and the speed-dial menu to the
 * list for the current AppSettings mode and sorts that list. Its onPostExecute installs
 * FileAdapter, which reads the same mode flags to pick the list it draws. Selection lives in
 * shared fields: checkedStates holds a tick flag per position, selectedIndexes holds the chosen
 * positions, and browseMode decides whether a tap opens showDetailsDialog or toggles a tick.
 * Restores go through showRestoreDialog and the directory chooser, which set
 * AppSettings.savedLocation before RestoreFilesTask moves each path in restorePaths there, and
 * deletes and restores end by running LoadFilesTask again so the lists match the disk.
 */
package q.r.s.two;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.balysv.materialripple.MaterialRippleLayout;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.github.clans.fab.FloatingActionButton;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

import pl.droidsonroids.gif.GifTextView;

/**
 * Registers with the host Activity_Home as its back listener between onViewCreated and
 * onDestroyView, so the host can call onBack while this fragment's views exist.
 */
public final class RecoveryFragment extends Fragment implements Activity_Home.HomeBackListener {
    /**
     * Shared adapter that LoadFilesTask.onPostExecute finally sets on whichever of the list or
     * grid is visible. Other code sets fresh FileAdapter instances, and since every instance reads
     * the same fragment fields, any of them draws the same data.
     */
    public RecoveryFragment.FileAdapter adapter = new RecoveryFragment.FileAdapter();
    /**
     * Set true only by select-all. Unselect-all shows a toast and does nothing else unless this
     * flag is set.
     */
    boolean allSelected = false;
    /**
     * Every scanned file. Each entry is also placed in exactly one of the per-type lists below,
     * and LoadFilesTask replaces all six lists with new objects on every scan.
     */
    ArrayList<FileEntry> allFiles;
    /**
     * True while taps open the details dialog. Long presses and select-all turn it false, and only
     * onBack sets it true again.
     */
    Boolean browseMode = Boolean.valueOf(true);
    /**
     * Tick flag per adapter position, read by FileAdapter.getView with the position as index. It
     * is refilled with files.length + 1 entries, and taps change one flag by removing and
     * re-adding at the same index, which keeps the size unchanged.
     */
    ArrayList<Boolean> checkedStates = new ArrayList();
    /**
     * Default decode options, used only for embedded audio artwork.
     */
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    /**
     * Elapsed-time label in the details dialog. It is rebound each time a dialog is built and
     * updated by progressTicker.
     */
    TextView durationText;
    TextView emptyText;
    boolean filesDeleted = false;
    boolean firstLoad = true;
    /**
     * The details dialog currently built. Taps dismiss an open one before building the next, and
     * its dismiss listener tears down audio playback.
     */
    Dialog detailsDialog = null;
    ArrayList<FileEntry> audioFiles;
    Bitmap imageThumbnail;
    ArrayList<FileEntry> imageFiles;
    ArrayList<FileEntry> pdfFiles;
    ArrayList<FileEntry> videoFiles;
    ArrayList<FileEntry> otherFiles;
    /**
     * Request code passed to the directory chooser and matched in onActivityResult. Any value
     * works as long as the two places agree.
     */
    int directoryRequestCode = 1;
    /**
     * Refreshes the audio seek bar and time label from the player every 100 ms by reposting
     * itself. It runs until the details dialog's dismiss listener removes it, and because it reads
     * mediaPlayer it must be removed before that field is set to null.
     */
    private final Runnable progressTicker = new Runnable() {
        public final void run() {
            RecoveryFragment.this.playbackPosition = (double) RecoveryFragment.this.mediaPlayer.getCurrentPosition();
            RecoveryFragment.this.seekBar.setProgress((int) RecoveryFragment.this.playbackPosition);
            RecoveryFragment.this.durationText.setText(RecoveryFragment.formatDuration((long) RecoveryFragment.this.mediaPlayer.getCurrentPosition()));
            RecoveryFragment.this.handler.postDelayed(this, 100L);
        }
    };
    /**
     * Positions in the list the listeners were bound to, not indexes into files. Duplicates can
     * occur, since a tick adds every position whose name matches. RestoreFilesTask uses only its
     * size, as the number of restorePaths entries to move.
     */
    ArrayList<Integer> selectedIndexes = new ArrayList();
    ArrayList<String> pathList = new ArrayList();
    /**
     * Absolute paths to move, filled by the restore actions just before showRestoreDialog.
     * RestoreFilesTask reads one path per entry in selectedIndexes, so both lists must hold the
     * same count.
     */
    List<String> restorePaths;
    /**
     * Scratch state for reading audio artwork. The retriever is released right after the bytes are
     * taken.
     */
    MediaMetadataRetriever metadataRetriever;
    byte[] pictureBytes;
    Bitmap pictureBitmap;
    public RecoveryFragment() {
    }

    /**
     * Formats milliseconds as [h:]m:ss, padding only the seconds. For example, 65,000 ms gives 0
     * hours, 1 minute and 5 seconds, so the result is "1:05". 3,725,000 ms gives "1:2:05", because
     * minutes are not padded even when hours show.
     */
    public static String formatDuration(long millis) {
        int hours = (int)(millis / 3600000L);
        // 60000 ms is one minute, so this gives the minutes left after whole
        // hours. For example, 3,725,000 ms gives 2.
        int minutes = (int)(millis % 3600000L) / 60000;
        // Seconds left after whole minutes: 3,725,000 % 60,000 is 5,000, which gives 5.
        int seconds = (int)(millis % 60000L / 1000L);
        String timestamp = "";
        if(hours > 0) {
            timestamp = timestamp + hours + ":";
        }

        timestamp = timestamp + minutes + ":";
        // Seconds below 10 get a leading zero, so 5 shows as "05".
        timestamp = seconds < 10?timestamp + "0" + seconds:timestamp + seconds;
        return timestamp;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allfilefragment, container, false);
        this.emptyText = view.findViewById(R.id.nofile);
        this.gridView = view.findViewById(R.id.allfilegrid);
        this.listView = view.findViewById(R.id.flist);
        this.fabMenu = view.findViewById(R.id.fab_speed);
        // 8 is View.GONE. These two views are looked up in the host activity, not in this
        // fragment's layout.
        this.getActivity().findViewById(R.id.viewloader).setVisibility(8);
        this.getActivity().findViewById(R.id.loading_v).setVisibility(8);
        AppManager.showBanner(AppManager.getInstance().bannerView);
        (new LoadFilesTask()).execute(new Void[0]);
        return view;
    }

    @Override
    public final void onBack() {
        try {
            if(this.files != null && this.files.length > 0) {
                this.checkedStates.clear();

                // Adds files.length + 1 false flags, the same count LoadFilesTask uses.
                for(int i = 0; i <= this.files.length; ++i) {
                    this.checkedStates.add(Boolean.valueOf(false));
                }

                this.browseMode = Boolean.valueOf(true);
                this.selectionActive = false;
                this.listView.setAdapter(new RecoveryFragment.FileAdapter());
                this.gridView.setAdapter(new RecoveryFragment.FileAdapter());
            }

            this.allSelected = false;
            this.selectedIndexes.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == this.directoryRequestCode) {
            // Only the chooser's confirmed-selection result is acted on. Any other code, such
            // as cancel, does nothing.
            if(resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                String path = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                // RestoreFilesTask loops over selectedIndexes, so with nothing selected it would
                // move nothing. A toast is shown instead and the chosen folder is not stored.
                if(!this.selectedIndexes.isEmpty()) {
                    AppSettings.savedLocation = path;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
                    // commit writes the preference synchronously, before the restore task starts.
                    prefs.edit().putString("last_save_loc", path).commit();
                    (new RecoveryFragment.RestoreFilesTask()).execute(new ArrayList[0]);
                } else {
                    Toast.makeText(this.getActivity(), "Nothing Selected", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Shows the restore-target dialog. Tapping the select text opens the directory chooser, whose
     * answer comes back in onActivityResult, and tapping the last-save label restores straight to
     * the stored or default folder. Callers must fill restorePaths and selectedIndexes first,
     * since both routes lead to RestoreFilesTask. An error while building the dialog is logged and
     * the dialog is not shown.
     */
    public final void showRestoreDialog(final Context context) {
        try {
            final Dialog dialog = new Dialog(context);
            // FEATURE_NO_TITLE must be requested before setContentView, or the
            // window throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent window background, so only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.filebrowsealert);
            TextView selectView = dialog.findViewById(R.id.select);
            // Tapping the outer layout closes the dialog without restoring.
            LinearLayout clayout = dialog.findViewById(R.id.clayout);
            dialog.findViewById(R.id.cross);
            TextView lastSaveView = dialog.findViewById(R.id.last_save);
            TextView resLocView = dialog.findViewById(R.id.res_loc);
            MaterialRippleLayout lastSaveButton = dialog.findViewById(R.id.last_save_btn);
            clayout.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    dialog.dismiss();
                }
            });
            selectView.setOnClickListener(new OnClickListener() {
                public final void onClick(View v) {
                    Intent intent = new Intent(RecoveryFragment.this.getActivity(), DirectoryChooserActivity.class);
                    // The chooser offers a new folder named "Video Recovery", lets the user rename
                    // it, and also accepts read-only folders.
                    DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("Video Recovery").allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();
                    intent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
                    RecoveryFragment.this.startActivityForResult(intent, RecoveryFragment.this.directoryRequestCode);
                    dialog.dismiss();
                }
            });
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            // "Location Not Found" is the default returned when no folder was ever saved, and it
            // is compared below to pick the branch.
            final String savedLocation = prefs.getString("last_save_loc", "Location Not Found");
            OnClickListener listener;
            // No saved folder yet, so the offered target is DCIM under external storage. If
            // getExternalStorageDirectory() were /sdcard, both the label and the restore target
            // would be /sdcard/DCIM.
            if(savedLocation.equals("Location Not Found")) {
                lastSaveButton.setVisibility(0);
                lastSaveView.setText("Last Saved Location");
                final String location = Environment.getExternalStorageDirectory().toString() + "/DCIM";
                resLocView.setText(location);
                listener = new OnClickListener() {
                    public final void onClick(View v) {
                        AppSettings.savedLocation = location;
                        (new RecoveryFragment.RestoreFilesTask()).execute(new ArrayList[0]);
                        dialog.dismiss();
                    }
                };
            } else {
                lastSaveButton.setVisibility(0);
                lastSaveView.setText("Last Saved Location");
                // The label shows AppSettings.savedLocation while the click listener uses the
                // stored preference. onActivityResult writes the same value to both.
                resLocView.setText(AppSettings.savedLocation);
                listener = new OnClickListener() {
                    public final void onClick(View v) {
                        AppSettings.savedLocation = savedLocation;
                        (new RecoveryFragment.RestoreFilesTask()).execute(new ArrayList[0]);
                        dialog.dismiss();
                    }
                };
            }

            // The click listener goes on the label text, not on lastSaveButton, whose visibility
            // both branches set.
            lastSaveView.setOnClickListener(listener);
            dialog.setCancelable(true);
            // The keyboard stays closed while the
            // dialog shows.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the details dialog for entries.get(position): a preview chosen by file
     * type, the size, date and type text, and buttons to share, restore, delete or close. Which
     * preview block runs is decided by comparing entries by reference with the six list fields, so
     * the caller must pass one of those lists itself, as setupListViews does. Audio and video play
     * inside the dialog, and the dismiss listener stops audio. Any exception is logged and ends
     * the method.
     */
    public final void showDetailsDialog(Context context, final int position, final ArrayList<FileEntry> entries) {
        try {
            detailsDialog = new Dialog(context);
            this.detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.detailsDialog.setContentView(R.layout.moredetailsalert);
            // Enter and exit animations come from the PauseDialogAnimation style.
            this.detailsDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            FloatingActionButton restoreButton = this.detailsDialog.findViewById(R.id.fabres);
            FloatingActionButton deleteButton = this.detailsDialog.findViewById(R.id.fabdel);
            FloatingActionButton shareButton = this.detailsDialog.findViewById(R.id.fabshare);
            FloatingActionButton selectButton = this.detailsDialog.findViewById(R.id.fabselect);
            ImageView thumbnail = this.detailsDialog.findViewById(R.id.mrimg);
            TextView nameView = this.detailsDialog.findViewById(R.id.fname);
            TextView typeView = this.detailsDialog.findViewById(R.id.type);
            TextView sizeView = this.detailsDialog.findViewById(R.id.fsize);
            TextView dateView = this.detailsDialog.findViewById(R.id.file_date_creation);
            final ImageButton playIcon = this.detailsDialog.findViewById(R.id.playicon);
            final VideoView videoView = this.detailsDialog.findViewById(R.id.videoplayer);
            // Created once per dialog and moved into the preview frame when a video starts.
            final MediaController mediaController = new MediaController(this.getActivity());
            this.durationText = this.detailsDialog.findViewById(R.id.songDuration);
            final TextView pdfOpenView = this.detailsDialog.findViewById(R.id.pdfopen);
            this.seekBar = this.detailsDialog.findViewById(R.id.seekBar);
            final LinearLayout audioLayout = this.detailsDialog.findViewById(R.id.audio_lay);
            ImageView pauseButton = this.detailsDialog.findViewById(R.id.btn_pause);
            ImageView playButton = this.detailsDialog.findViewById(R.id.btn_play);
            final GifTextView diskView = this.detailsDialog.findViewById(R.id.disk);
            // Each floating button gets its own normal colour from resources.
            shareButton.setColorNormal(this.getResources().getColor(R.color.color8));
            selectButton.setColorNormal(this.getResources().getColor(R.color.color6));
            restoreButton.setColorNormal(this.getResources().getColor(R.color.colorPrimary));
            deleteButton.setColorNormal(this.getResources().getColor(R.color.color7));
            // The entry is read once here. A position outside entries throws, and the outer catch
            // ends the method before the dialog shows.
            final FileEntry item = entries.get(position);
            // Reference comparison: the six lists are separate objects, so at most one of the
            // blocks below matches. In the all-files list the kind is read from the lowercased
            // extension, using the same extension sets as FileAdapter.getView.
            if(entries == this.allFiles) {
                if(item.name.endsWith(".pdf")) {
                    pdfOpenView.setVisibility(0);
                    thumbnail.setImageResource(R.drawable.pdf_file);
                    pdfOpenView.setOnClickListener(new OnClickListener() {
                        public final void onClick(View v) {
                            pdfOpenView.setVisibility(0);
                            try {
                                File pdfFile = new File(item.path);
                                // Tries an explicit viewer intent first. If starting it throws,
                                // the catch offers the same ACTION_VIEW in a chooser, which also
                                // tells when no app can open it.
                                Intent target = new Intent("com.adobe.reader");
                                // setAction replaces the action passed to the constructor, and
                                // setDataAndType replaces the type from setType. The intent
                                // started is therefore ACTION_VIEW on the content Uri with type
                                // application/pdf.
                                target.setType("application/pdf");
                                target.setAction("android.intent.action.VIEW");
                                Uri uri = RecoveryFragment.this.contentUri(pdfFile);
                                target.setDataAndType(uri, "application/pdf");
                                // The viewer gets read access to the FileProvider Uri only through
                                // this flag.
                                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                RecoveryFragment.this.startActivity(target);
                            } catch (Exception e) {
                                // Reached when startActivity throws, for example when no activity
                                // handles the intent directly.
                                Uri path = RecoveryFragment.this.contentUri(new File(item.path));
                                Intent pdfOpenIntent = new Intent("android.intent.action.VIEW");
                                pdfOpenIntent.setDataAndType(path, "application/pdf");
                                pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                RecoveryFragment.this.startActivity(Intent.createChooser(pdfOpenIntent, "Open with"));
                            }

                        }
                    });
                    // 4 is View.INVISIBLE: the icon keeps its space but is hidden.
                    playIcon.setVisibility(4);
                } else if(!item.name.endsWith(".jpg") && !item.name.endsWith(".png") && !item.name.endsWith(".gif") && !item.name.endsWith(".jpeg")) {
                    if(!item.name.endsWith(".mp3") && !item.name.endsWith(".aac") && !item.name.endsWith(".m4a") && !item.name.endsWith(".ogg") && !item.name.endsWith(".wav")) {
                        if(item.name.endsWith(".mp4") || item.name.endsWith(".3gp") || item.name.endsWith(".vob") || item.name.endsWith(".3g2") || item.name.endsWith(".mkv") || item.name.endsWith(".avi") || item.name.endsWith(".mov") || item.name.endsWith(".wmv") || item.name.endsWith(".flv")) {
                            // The result is null when no frame can be read,
                            // and only then is the generic video icon used.
                            this.videoThumbnail = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND);
                            if(this.videoThumbnail != null) {
                                thumbnail.setImageBitmap(this.videoThumbnail);
                                playIcon.setVisibility(0);
                                playIcon.setOnClickListener(new OnClickListener() {
                                    public final void onClick(View v) {
                                        // Playing swaps the still thumbnail for the VideoView in
                                        // the same place.
                                        thumbnail.setVisibility(8);
                                        videoView.setVisibility(0);
                                        videoView.setVideoPath(item.path);
                                        videoView.setMediaController(mediaController);
                                        mediaController.setBackgroundColor(0);
                                        mediaController.show();
                                        // These layout parameters give a
                                        // full-width controller pinned to the bottom.
                                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                        fl.gravity = Gravity.BOTTOM;
                                        mediaController.setLayoutParams(fl);
                                        ((ViewGroup)mediaController.getParent()).removeView(mediaController);
                                        FrameLayout fml = RecoveryFragment.this.detailsDialog.findViewById(R.id.fml);
                                        fml.addView(mediaController);
                                        // Starts hidden inside the frame. Each tap on the frame
                                        // flips it between INVISIBLE (4) and VISIBLE (0).
                                        mediaController.setVisibility(4);
                                        fml.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                mediaController.setVisibility(mediaController.getVisibility() == 4 ? 0 : 4);
                                            }
                                        });
                                        videoView.start();
                                        playIcon.setVisibility(8);
                                    }
                                });
                            } else {
                                thumbnail.setImageResource(R.drawable.video);
                            }
                        } else {
                            // Files with no known media extension get an apk or blank icon and no
                            // play button.
                            if(item.name.endsWith(".apk")) {
                                thumbnail.setImageResource(R.drawable.android_apk);
                            } else {
                                thumbnail.setImageResource(R.drawable.blank);
                            }

                            playIcon.setVisibility(4);
                        }
                    } else {
                        // Reads embedded artwork. getEmbeddedPicture returns null when the file
                        // has none, which selects the generic music icon. The retriever is
                        // released at once, since only the bytes are kept.
                        this.metadataRetriever = new MediaMetadataRetriever();
                        this.metadataRetriever.setDataSource(this.getActivity(), Uri.parse(item.path));
                        this.pictureBytes = this.metadataRetriever.getEmbeddedPicture();
                        this.metadataRetriever.release();
                        if(this.pictureBytes != null) {
                            this.pictureBitmap = BitmapFactory.decodeByteArray(this.pictureBytes, 0, this.pictureBytes.length, this.bitmapOptions);
                            thumbnail.setImageBitmap(this.pictureBitmap);
                        } else {
                            thumbnail.setImageResource(R.drawable.music);
                        }

                        // Unlike the video case, the play icon is shown even when the file has no
                        // artwork.
                        playIcon.setVisibility(0);
                        playIcon.setOnClickListener(new OnClickListener() {
                            public final void onClick(View v) {
                                playIcon.setVisibility(8);
                                audioLayout.setVisibility(0);
                                // A new player is created on each tap of the play icon. The icon
                                // hides itself first, so one dialog normally starts just one
                                // player.
                                RecoveryFragment.this.mediaPlayer = new MediaPlayer();

                                try {
                                    RecoveryFragment.this.mediaPlayer.setDataSource(item.path);
                                    // prepare() is synchronous. When it throws IOException,
                                    // nothing is played.
                                    RecoveryFragment.this.mediaPlayer.prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                // Once prepare succeeds, playing is set so the dismiss listener
                                // knows to call stop before release.
                                RecoveryFragment.this.mediaPlayer.start();
                                RecoveryFragment.this.playing = true;
                                RecoveryFragment.this.playbackPosition = (double) RecoveryFragment.this.mediaPlayer.getCurrentPosition();
                                // The seek bar runs in milliseconds, from 0 to the track duration.
                                RecoveryFragment.this.seekBar.setMax(RecoveryFragment.this.mediaPlayer.getDuration());
                                RecoveryFragment.this.seekBar.setProgress((int) RecoveryFragment.this.playbackPosition);
                                // The ticker first runs 100 ms from now and then keeps reposting
                                // itself.
                                RecoveryFragment.this.handler.postDelayed(RecoveryFragment.this.progressTicker, 100L);
                                // On completion the player is reset and prepared again from the
                                // same path, so the track loops until the dialog closes. A failure
                                // at this point is only logged.
                                RecoveryFragment.this.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                                    public final void onCompletion(MediaPlayer player) {
                                        RecoveryFragment.this.mediaPlayer.reset();

                                        try {
                                            RecoveryFragment.this.mediaPlayer.setDataSource(item.path);
                                            RecoveryFragment.this.mediaPlayer.prepare();
                                            RecoveryFragment.this.mediaPlayer.start();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                RecoveryFragment.this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    // True only while the user drags the thumb. The ticker's
                                    // setProgress calls also fire onProgressChanged, and this flag
                                    // keeps those calls from seeking the player.
                                    boolean tracking;

                                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                        if(RecoveryFragment.this.mediaPlayer.isPlaying() && this.tracking) {
                                            RecoveryFragment.this.mediaPlayer.seekTo(progress);
                                        }

                                    }

                                    public final void onStartTrackingTouch(SeekBar bar) {
                                        this.tracking = true;
                                    }

                                    public final void onStopTrackingTouch(SeekBar bar) {
                                        this.tracking = false;
                                    }
                                });
                                // Tapping the preview frame flips the audio controls between
                                // INVISIBLE (4) and VISIBLE (0).
                                RecoveryFragment.this.detailsDialog.findViewById(R.id.fml).setOnClickListener(new View.OnClickListener() {
                                    public final void onClick(View v) {
                                        audioLayout.setVisibility(audioLayout.getVisibility() == 4 ? 0 : 4);
                                    }
                                });
                                pauseButton.setOnClickListener(new OnClickListener() {
                                    public final void onClick(View v) {
                                        playButton.setVisibility(0);
                                        pauseButton.setVisibility(8);
                                        RecoveryFragment.this.mediaPlayer.pause();
                                        // Saves the paused position in milliseconds so play can
                                        // seek back to it.
                                        RecoveryFragment.this.resumePosition = RecoveryFragment.this.mediaPlayer.getCurrentPosition();
                                        diskView.setVisibility(8);
                                    }
                                });
                                playButton.setOnClickListener(new OnClickListener() {
                                    public final void onClick(View v) {
                                        playButton.setVisibility(8);
                                        pauseButton.setVisibility(0);
                                        // Seeks to the saved pause position before starting.
                                        // resumePosition is a fragment field, so it holds the
                                        // value from the most recent pause in any dialog.
                                        RecoveryFragment.this.mediaPlayer.seekTo(RecoveryFragment.this.resumePosition);
                                        RecoveryFragment.this.mediaPlayer.start();
                                        diskView.setVisibility(0);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // extractThumbnail scales and centre-crops the decoded image to 530 by 530
                    // pixels. The images-only branch below uses 730.
                    this.imageThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(item.path), 530, 530);
                    thumbnail.setImageBitmap(this.imageThumbnail);
                    playIcon.setVisibility(4);
                }
            }

            // In the images-only list every entry is an image, so no extension check is needed.
            if(entries == this.imageFiles) {
                this.imageThumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(item.path), 730, 730);
                thumbnail.setImageBitmap(this.imageThumbnail);
            }

            // In the PDF-only list every entry opens through the same ACTION_VIEW intent as the
            // all-files PDF case.
            if(entries == this.pdfFiles) {
                thumbnail.setImageResource(R.drawable.pdf_file);
                pdfOpenView.setVisibility(0);
                pdfOpenView.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        pdfOpenView.setVisibility(0);
                        try {
                            File pdfFile = new File(item.path);
                            Intent target = new Intent("com.adobe.reader");
                            target.setType("application/pdf");
                            target.setAction("android.intent.action.VIEW");
                            Uri uri = RecoveryFragment.this.contentUri(pdfFile);
                            target.setDataAndType(uri, "application/pdf");
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            RecoveryFragment.this.startActivity(target);
                        } catch (Exception e) {
                            Uri path = RecoveryFragment.this.contentUri(new File(item.path));
                            Intent pdfOpenIntent = new Intent("android.intent.action.VIEW");
                            pdfOpenIntent.setDataAndType(path, "application/pdf");
                            pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            RecoveryFragment.this.startActivity(Intent.createChooser(pdfOpenIntent, "Open with"));
                        }
                    }
                });
            }

            // Audio-only list: same artwork lookup and player wiring as the audio branch of the
            // all-files case.
            if(entries == this.audioFiles) {
                this.metadataRetriever = new MediaMetadataRetriever();
                this.metadataRetriever.setDataSource(this.getActivity(), Uri.parse(item.path));
                this.pictureBytes = this.metadataRetriever.getEmbeddedPicture();
                this.metadataRetriever.release();
                if(this.pictureBytes != null) {
                    this.pictureBitmap = BitmapFactory.decodeByteArray(this.pictureBytes, 0, this.pictureBytes.length, this.bitmapOptions);
                    thumbnail.setImageBitmap(this.pictureBitmap);
                } else {
                    thumbnail.setImageResource(R.drawable.music);
                }

                playIcon.setVisibility(0);
                playIcon.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        playIcon.setVisibility(8);
                        audioLayout.setVisibility(0);
                        RecoveryFragment.this.mediaPlayer = new MediaPlayer();

                        try {
                            RecoveryFragment.this.mediaPlayer.setDataSource(item.path);
                            RecoveryFragment.this.mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }

                        RecoveryFragment.this.mediaPlayer.start();
                        RecoveryFragment.this.playing = true;
                        RecoveryFragment.this.playbackPosition = (double) RecoveryFragment.this.mediaPlayer.getCurrentPosition();
                        RecoveryFragment.this.seekBar.setMax(RecoveryFragment.this.mediaPlayer.getDuration());
                        RecoveryFragment.this.seekBar.setProgress((int) RecoveryFragment.this.playbackPosition);
                        RecoveryFragment.this.handler.postDelayed(RecoveryFragment.this.progressTicker, 100L);
                        RecoveryFragment.this.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                            public final void onCompletion(MediaPlayer player) {
                                RecoveryFragment.this.mediaPlayer.reset();

                                try {
                                    RecoveryFragment.this.mediaPlayer.setDataSource(item.path);
                                    RecoveryFragment.this.mediaPlayer.prepare();
                                    RecoveryFragment.this.mediaPlayer.start();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        RecoveryFragment.this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            boolean tracking;

                            public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                                if(RecoveryFragment.this.mediaPlayer.isPlaying() && this.tracking) {
                                    RecoveryFragment.this.mediaPlayer.seekTo(progress);
                                }

                            }

                            public final void onStartTrackingTouch(SeekBar bar) {
                                this.tracking = true;
                            }

                            public final void onStopTrackingTouch(SeekBar bar) {
                                this.tracking = false;
                            }
                        });
                        RecoveryFragment.this.detailsDialog.findViewById(R.id.fml).setOnClickListener(new OnClickListener() {
                            public final void onClick(View v) {
                                audioLayout.setVisibility(audioLayout.getVisibility() == 4 ? 0 : 4);
                            }
                        });
                        pauseButton.setOnClickListener(new OnClickListener() {
                            public final void onClick(View v) {
                                playButton.setVisibility(0);
                                pauseButton.setVisibility(8);
                                RecoveryFragment.this.mediaPlayer.pause();
                                RecoveryFragment.this.resumePosition = RecoveryFragment.this.mediaPlayer.getCurrentPosition();
                                diskView.setVisibility(8);
                            }
                        });
                        playButton.setOnClickListener(new OnClickListener() {
                            public final void onClick(View v) {
                                playButton.setVisibility(8);
                                pauseButton.setVisibility(0);
                                RecoveryFragment.this.mediaPlayer.seekTo(RecoveryFragment.this.resumePosition);
                                RecoveryFragment.this.mediaPlayer.start();
                                diskView.setVisibility(0);
                            }
                        });
                    }
                });
            }

            // Here the play icon shows even when no frame could be read, unlike in the all-files
            // branch.
            if(entries == this.videoFiles) {
                this.videoThumbnail = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND);
                if(this.videoThumbnail != null) {
                    thumbnail.setImageBitmap(this.videoThumbnail);
                } else {
                    thumbnail.setImageResource(R.drawable.video);
                }

                playIcon.setVisibility(0);
                playIcon.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        thumbnail.setVisibility(8);
                        videoView.setVisibility(0);
                        videoView.setVideoPath(item.path);
                        videoView.setMediaController(mediaController);
                        mediaController.setBackgroundColor(0);
                        mediaController.show();
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        fl.gravity = Gravity.BOTTOM;
                        mediaController.setLayoutParams(fl);
                        ((ViewGroup)mediaController.getParent()).removeView(mediaController);
                        FrameLayout fml = RecoveryFragment.this.detailsDialog.findViewById(R.id.fml);
                        fml.addView(mediaController);
                        mediaController.setVisibility(4);
                        fml.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                mediaController.setVisibility(mediaController.getVisibility() == 4 ? 0 : 4);
                            }
                        });
                        videoView.start();
                        playIcon.setVisibility(8);
                    }
                });
            }

            // Entries in the others list get an icon only, with no play or open action.
            if(entries == this.otherFiles) {
                if(item.name.endsWith(".apk")) {
                    thumbnail.setImageResource(R.drawable.android_apk);
                } else {
                    thumbnail.setImageResource(R.drawable.blank);
                }
            }

            nameView.setText(item.name);
            // Zero is handled separately because log10(0) is negative infinity, which would give
            // no valid unit index.
            if(item.size == 0L) {
                sizeView.setText("0");
            } else {
                String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                // digitGroups counts the whole powers of 1024 in the size. For 1,536 bytes,
                // log10(1536)/log10(1024) is about 1.06, giving 1, so the text is 1536/1024 = "1.5
                // KB". For 500 bytes it gives 0 and "500 B". The units array covers sizes below
                // 1024^5 bytes.
                int digitGroups = (int) (Math.log10((double) item.size) / Math.log10(1024.0D));
                // The pattern groups thousands and keeps at most one decimal, so 1,024,000,000
                // bytes shows as "976.6 MB".
                String formattedSize = (new DecimalFormat("#,##0.#")).format((double) item.size / Math.pow(1024.0D, (double) digitGroups)) + " " + units[digitGroups];
                if(sizeView != null) {
                    sizeView.setText(formattedSize);
                }
            }

            // The date prints in Date.toString form, in the default time zone.
            dateView.setText("" + item.date);
            typeView.setText(item.type);
            // The select button only closes the dialog.
            selectButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    RecoveryFragment.this.detailsDialog.dismiss();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Shares the file's content Uri, inside a one-item list, so
                    // SEND_MULTIPLE gets its expected list extra.
                    Uri uri = RecoveryFragment.this.contentUri(new File(entries.get(position).path));

                    ArrayList uris = new ArrayList();
                    uris.add(uri);

                    Intent shareIntent = new Intent();

                    shareIntent.setAction("android.intent.action.SEND_MULTIPLE");

                    shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);

                    // The MIME type comes from the content resolver for the FileProvider Uri.
                    shareIntent.setType(RecoveryFragment.this.getActivity().getContentResolver().getType(uri));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    RecoveryFragment.this.startActivity(Intent.createChooser(shareIntent, "Share images Using !"));
                }
            });
            restoreButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    AppManager.getInstance().showInterstitial();

                    String path = entries.get(position).path;

                    RecoveryFragment.this.restorePaths = new ArrayList<>();
                    RecoveryFragment.this.restorePaths.add(path);
                    // Holds one dummy index so the restore task's loop, which counts
                    // selectedIndexes, runs over restorePaths.
                    RecoveryFragment.this.selectedIndexes.clear();
                    RecoveryFragment.this.selectedIndexes.add(1);
                    // The restore dialog opens before this dialog is dismissed, and dismissing
                    // also runs the audio teardown.
                    RecoveryFragment.this.showRestoreDialog(RecoveryFragment.this.getActivity());
                    RecoveryFragment.this.detailsDialog.dismiss();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    AppManager.getInstance().showInterstitial();
                    // Removes the file from disk and from entries, then rescans. The disk lookup
                    // runs over files, the unsorted raw listing whose length equals
                    // allFiles.size(), and matches by absolute path because sorting makes
                    // positions in the two differ.
                    FileEntry selected = entries.get(position);
                    // stays -1 when no file matches, so nothing is deleted on disk
                    int fileIndex = -1;

                    int j;
                    for(j = 0; j < RecoveryFragment.this.allFiles.size(); ++j) {
                        if(RecoveryFragment.this.files[j].getAbsolutePath().equals(selected.path)) {
                            fileIndex = j;
                            break;
                        }
                    }

                    if(fileIndex != -1) {
                        RecoveryFragment.this.files[fileIndex].delete();
                    }

                    // fileIndex is reused here for the position in entries, matched by lowercased
                    // name. The first match is the one removed.
                    for(j = 0; j < entries.size(); ++j) {
                        if(entries.get(j).name.equals(selected.name)) {
                            fileIndex = j;
                            break;
                        }
                    }

                    entries.remove(fileIndex);
                    RecoveryFragment.this.detailsDialog.dismiss();
                    (new RecoveryFragment.LoadFilesTask()).execute(new Void[0]);
                    Toast.makeText(RecoveryFragment.this.getActivity(), "Successfully Deleted", Toast.LENGTH_LONG).show();
                }
            });
            this.detailsDialog.setCancelable(true);
            this.detailsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // show is called only when this dialog is not already showing.
            if(this.detailsDialog != null && !this.detailsDialog.isShowing()) {
                this.detailsDialog.show();
            }

            // Registered after show(). Dismissing stops the player only if audio was ever started,
            // then ends the progress ticker and releases the player.
            this.detailsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialogInterface) {
                    // Removing the ticker first stops it from reading mediaPlayer after release
                    // sets that field to null.
                    RecoveryFragment.this.handler.removeCallbacks(RecoveryFragment.this.progressTicker);
                    if(RecoveryFragment.this.playing) {
                        RecoveryFragment.this.mediaPlayer.stop();
                    }

                    // mediaPlayer is null when no audio was started since the last dismiss, and
                    // then release is skipped.
                    if(RecoveryFragment.this.mediaPlayer != null) {
                        RecoveryFragment.this.mediaPlayer.release();
                        RecoveryFragment.this.mediaPlayer = null;
                    }
                    RecoveryFragment.this.playing = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** A content Uri through the app's FileProvider, which the app that gets it may read. */
    final Uri contentUri(File file) {
        // The authority string must equal the FileProvider authority declared for the app, or
        // getUriForFile throws IllegalArgumentException. The file must also lie under a path that
        // provider exposes.
        return FileProvider.getUriForFile(this.getActivity(), "q.r.s.two.fileprovider", file);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Activity_Home)this.getActivity()).setBackListener(this);
    }

    /**
     * Binds the speed-dial actions to entries, the list the current mode shows. LoadFilesTask
     * calls this after each scan with the new list, which replaces the previous listener. Every
     * branch of the listener returns false.
     */
    public final void setupFabMenu(final ArrayList<FileEntry> entries) {

        this.fabMenu.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public final boolean onMenuItemSelected(MenuItem item) {
                if(item.getItemId() == R.id.action_del) {
                    AppManager.getInstance().showInterstitial();

                    // With nothing selected, only a toast is shown and no file is touched.
                    if(RecoveryFragment.this.selectedIndexes.isEmpty()) {
                        Toast.makeText(RecoveryFragment.this.getActivity(), "You haven't selected atleast one file", Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        // Maps each selected position in entries to its index in files by absolute
                        // path. The path match is needed because files is unsorted while entries
                        // may be sorted.
                        ArrayList<Integer> indexes = new ArrayList<>();

                        int i;
                        int j;
                        for(i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                            String value = entries.get(RecoveryFragment.this.selectedIndexes.get(i)).path;

                            for(j = 0; j < RecoveryFragment.this.allFiles.size(); ++j) {
                                if(RecoveryFragment.this.files[j].getAbsolutePath().equals(value)) {
                                    indexes.add(j);
                                }
                            }
                        }

                        // Files are deleted only after the lookup loop has finished. The return
                        // value of delete is ignored, and the rescan below shows whatever is left.
                        for(i = 0; i < indexes.size(); ++i) {
                            RecoveryFragment.this.files[indexes.get(i)].delete();
                        }

                        Toast.makeText(RecoveryFragment.this.getActivity(), "Successfully Deleted", Toast.LENGTH_SHORT).show();
                        // Clearing selectionActive makes the next scan reset every tick to false.
                        RecoveryFragment.this.filesDeleted = true;
                        RecoveryFragment.this.selectionActive = false;
                        RecoveryFragment.this.unselectRequested = false;
                        RecoveryFragment.this.selectedIndexes.clear();
                        (new RecoveryFragment.LoadFilesTask()).execute(new Void[0]);
                        return false;
                    }
                } else {
                    if(item.getItemId() == R.id.action_restore) {
                        AppManager.getInstance().showInterstitial();

                        if(!RecoveryFragment.this.selectedIndexes.isEmpty()) {
                            // Builds one path per selected position by looking it up in allFiles.
                            // Paths in a single directory listing are unique, so restorePaths ends
                            // up the same size as selectedIndexes.
                            RecoveryFragment.this.restorePaths = new ArrayList<>();

                            int i;
                            for(i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                                FileEntry selected = entries.get(RecoveryFragment.this.selectedIndexes.get(i));

                                for(int j = 0; j < RecoveryFragment.this.allFiles.size(); ++j) {
                                    FileEntry file = RecoveryFragment.this.allFiles.get(j);
                                    if(file.path.equals(selected.path)) {
                                        RecoveryFragment.this.restorePaths.add(RecoveryFragment.this.allFiles.get(j).path);
                                    }
                                }
                            }

                            RecoveryFragment.this.showRestoreDialog(RecoveryFragment.this.getActivity());
                            return false;
                        } else {
                            Toast.makeText(RecoveryFragment.this.getActivity(), "You haven't selected atleast one file", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        int i;
                        if(item.getItemId() == R.id.action_selectall) {
                            AppManager.getInstance().showInterstitial();

                            // Marks every position in entries as selected: for 3 entries,
                            // selectedIndexes becomes [0, 1, 2].
                            RecoveryFragment.this.allSelected = true;

                            // Clears first, so positions already selected are not listed twice.
                            RecoveryFragment.this.selectedIndexes.clear();
                            for(i = 0; i < entries.size(); ++i) {
                                RecoveryFragment.this.selectedIndexes.add(i);
                            }

                            // Ticks are set for files.length + 1 positions, and selectionActive
                            // stays true so the rescan below keeps them instead of resetting them
                            // to false.
                            RecoveryFragment.this.checkedStates.clear();

                            for(i = 0; i <= RecoveryFragment.this.files.length; ++i) {
                                RecoveryFragment.this.checkedStates.add(Boolean.valueOf(true));
                            }

                            RecoveryFragment.this.selectionActive = true;
                            RecoveryFragment.this.browseMode = false;
                            // The rescan rebuilds the adapters so every row redraws with its tick.
                            AsyncTask loadTask = new RecoveryFragment.LoadFilesTask();
                            loadTask.execute(new Void[0]);
                        } else if(item.getItemId() == R.id.action_unselectall) {
                            AppManager.getInstance().showInterstitial();
                            // Only a prior select-all enables unselect-all, so ticks set by
                            // tapping are not cleared through this action.
                            if(!RecoveryFragment.this.allSelected) {
                                Toast.makeText(RecoveryFragment.this.getActivity(), "You haven't selected atleast any file", Toast.LENGTH_SHORT).show();
                                RecoveryFragment.this.allSelected = false;
                                return false;
                            }

                            // With selectionActive false, the rescan resets every tick to false.
                            RecoveryFragment.this.unselectRequested = true;
                            RecoveryFragment.this.selectionActive = false;

                            RecoveryFragment.this.selectedIndexes.clear();
                            RecoveryFragment.this.allSelected = false;
                            (new RecoveryFragment.LoadFilesTask()).execute(new Void[0]);
                            return false;
                        }

                        return false;
                    }
                }
            }
        });
    }

    /**
     * Attaches tap and long-press handlers to both the grid and the swipe list for entries. A long
     * press, or a tap once browseMode is off, toggles a row's tick and its place in
     * selectedIndexes, and a tap while browsing opens the details dialog. The swipe list also gets
     * the delete action. All handlers capture entries, which LoadFilesTask sorts in place right
     * after this call, so positions refer to the sorted order.
     */
    public final void setupListViews(final ArrayList<FileEntry> entries) {
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public final boolean onItemLongClick(AdapterView<?> parent, View tick, int position, long id) {
                AppManager.getInstance().showInterstitial();

                // Any long press sets the shared selection flag in AppSettings.
                AppSettings.selectionMode = true;
                // The row's tick visibility holds the current state: visible (0) means selected,
                // so this press deselects the row.
                if(tick.findViewById(R.id.tick).getVisibility() == 0) {
                    tick.findViewById(R.id.tick).setVisibility(4);
                    // remove then add at the same index replaces the flag while keeping the list
                    // size.
                    RecoveryFragment.this.checkedStates.remove(position);
                    RecoveryFragment.this.checkedStates.add(position, false);

                    // remove(i) takes an index and removes the element at i, whose value equals
                    // position.
                    for(int i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                        if(RecoveryFragment.this.selectedIndexes.get(i) == position) {
                            RecoveryFragment.this.selectedIndexes.remove(i);
                        }
                    }
                } else {
                    RecoveryFragment.this.checkedStates.remove(position);
                    RecoveryFragment.this.checkedStates.add(position, true);
                    FileEntry selected = entries.get(position);

                    // Adds every position whose lowercased name equals this one's. Names are
                    // lowercased when scanned, so "A.jpg" and "a.jpg" both become "a.jpg" and one
                    // press selects both.
                    for(int i = 0; i < entries.size(); ++i) {
                        if(entries.get(i).name.equals(selected.name)) {
                            RecoveryFragment.this.selectedIndexes.add(i);
                        }
                    }

                    tick.findViewById(R.id.tick).setVisibility(0);
                }

                // Any long press leaves browse mode, so later taps select instead of opening
                // details.
                RecoveryFragment.this.browseMode = false;
                return true;
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View tick, int position, long id) {
                AppManager.getInstance().showInterstitial();
                AppSettings.selectionMode = true;
                // Outside browse mode, a tap toggles selection exactly as a long press does.
                if(!RecoveryFragment.this.browseMode) {
                    FileEntry selected;
                    if(tick.findViewById(R.id.tick).getVisibility() == 0) {
                        tick.findViewById(R.id.tick).setVisibility(4);
                        RecoveryFragment.this.checkedStates.remove(position);
                        RecoveryFragment.this.checkedStates.add(position, false);

                        for(int i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                            if(RecoveryFragment.this.selectedIndexes.get(i) == position) {
                                RecoveryFragment.this.selectedIndexes.remove(i);
                            }
                        }
                    } else {
                        RecoveryFragment.this.checkedStates.remove(position);
                        RecoveryFragment.this.checkedStates.add(position, true);
                        selected = entries.get(position);

                        for(int i = 0; i < entries.size(); ++i) {
                            if(entries.get(i).name.equals(selected.name)) {
                                RecoveryFragment.this.selectedIndexes.add(i);
                            }
                        }

                        tick.findViewById(R.id.tick).setVisibility(0);
                    }

                    RecoveryFragment.this.browseMode = false;
                } else {
                    // Browse mode: closes any open details dialog, then builds a new one for this
                    // position.
                    RecoveryFragment.this.listView.setClickable(false);
                    if(RecoveryFragment.this.detailsDialog != null && RecoveryFragment.this.detailsDialog.isShowing()) {
                        RecoveryFragment.this.detailsDialog.dismiss();
                    }

                    RecoveryFragment.this.showDetailsDialog(RecoveryFragment.this.getActivity(), position, entries);
                }

            }
        });
        // Same toggle as the grid's long press, written with View constants.
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public final boolean onItemLongClick(AdapterView<?> listadapter, View tick, int position, long id) {
                AppSettings.selectionMode = true;
                AppManager.getInstance().showInterstitial();

                if(tick.findViewById(R.id.tick).getVisibility() == View.VISIBLE) {
                    tick.findViewById(R.id.tick).setVisibility(View.INVISIBLE);
                    RecoveryFragment.this.checkedStates.remove(position);
                    RecoveryFragment.this.checkedStates.add(position, false);

                    for(int i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                        if(RecoveryFragment.this.selectedIndexes.get(i) == position) {
                            RecoveryFragment.this.selectedIndexes.remove(i);
                        }
                    }
                } else {
                    RecoveryFragment.this.checkedStates.remove(position);
                    RecoveryFragment.this.checkedStates.add(position, true);
                    FileEntry selected = entries.get(position);

                    for(int i = 0; i < entries.size(); ++i) {
                        if(entries.get(i).name.equals(selected.name)) {
                            RecoveryFragment.this.selectedIndexes.add(i);
                        }
                    }

                    tick.findViewById(R.id.tick).setVisibility(View.VISIBLE);
                }

                RecoveryFragment.this.browseMode = false;
                return true;
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View tick, int position, long id) {
                AppSettings.selectionMode = true;
                AppManager.getInstance().showInterstitial();

                if(!RecoveryFragment.this.browseMode) {
                    FileEntry selected;
                    if(tick.findViewById(R.id.tick).getVisibility() == View.VISIBLE) {
                        tick.findViewById(R.id.tick).setVisibility(View.INVISIBLE);
                        RecoveryFragment.this.checkedStates.remove(position);
                        RecoveryFragment.this.checkedStates.add(position, false);

                        for(int i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                            if(RecoveryFragment.this.selectedIndexes.get(i) == position) {
                                RecoveryFragment.this.selectedIndexes.remove(i);
                            }
                        }
                    } else {
                        RecoveryFragment.this.checkedStates.remove(position);
                        RecoveryFragment.this.checkedStates.add(position, true);
                        selected = entries.get(position);

                        for(int i = 0; i < entries.size(); ++i) {
                            if(entries.get(i).name.equals(selected.name)) {
                                RecoveryFragment.this.selectedIndexes.add(i);
                            }
                        }

                        tick.findViewById(R.id.tick).setVisibility(View.VISIBLE);
                    }

                    RecoveryFragment.this.browseMode = false;
                } else {
                    RecoveryFragment.this.listView.setClickable(false);

                    if(RecoveryFragment.this.detailsDialog != null && RecoveryFragment.this.detailsDialog.isShowing()) {
                        RecoveryFragment.this.detailsDialog.dismiss();
                    }

                    RecoveryFragment.this.showDetailsDialog(RecoveryFragment.this.getActivity(), position, entries);
                }

            }
        });
        // Swipe-menu action. The menu creator adds one delete item per row, so index 0 is delete.
        // It removes the file from disk and from entries by the same path-then-name lookup as the
        // dialog's delete, then rescans.
        this.listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(int pos, SwipeMenu menu, int index) {
                if(index == 0) {
                    FileEntry deletedEntry = entries.get(pos);
                    // stays -1 when no file matches, so nothing is deleted on disk
                    int fileIndex = -1;

                    int j;
                    for(j = 0; j < RecoveryFragment.this.allFiles.size(); ++j) {
                        if(RecoveryFragment.this.files[j].getAbsolutePath().equals(deletedEntry.path)) {
                            fileIndex = j;
                            break;
                        }
                    }

                    if(fileIndex != -1) {
                        RecoveryFragment.this.files[fileIndex].delete();
                    }

                    for(j = 0; j < entries.size(); ++j) {
                        if(entries.get(j).name.equals(deletedEntry.name)) {
                            fileIndex = j;
                            break;
                        }
                    }

                    entries.remove(fileIndex);
                    (new RecoveryFragment.LoadFilesTask()).execute(new Void[0]);
                    Toast.makeText(RecoveryFragment.this.getActivity(), "Successfully deleted", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ((Activity_Home)this.getActivity()).setBackListener(null);
    }

    /**
     * Scratch split of the last scanned path.
     */
    String[] pathParts;
    Bitmap videoThumbnail;
    GridView gridView;
    /**
     * Player for the details dialog's audio. It is null until audio is played and again after the
     * dialog is dismissed.
     */
    MediaPlayer mediaPlayer;
    SeekBar seekBar;
    /**
     * True from a successful start until the dialog is dismissed, and tells the dismiss listener
     * to call stop.
     */
    boolean playing = false;
    /**
     * Last position read by progressTicker, in milliseconds.
     */
    double playbackPosition = 0.0D;
    int resumePosition = 0;
    int playerDelayMs = 2000;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that created the
     * fragment, where progressTicker updates views.
     */
    Handler handler = new Handler();
    /**
     * True while a scan or restore task is between its onPreExecute and onPostExecute.
     */
    boolean loading = false;
    /**
     * Raw listing of the recovery folder in listFiles order, which the code here does not sort.
     * Lookups into it go by absolute path. It stays null until a scan finds the folder.
     */
    File[] files;
    /**
     * When true, a scan keeps checkedStates as it is instead of resetting every tick to false.
     */
    boolean selectionActive = false;
    boolean unselectRequested = false;
    SwipeMenuListView listView;
    FabSpeedDial fabMenu;
    int retryDelayMs = 2000;
    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById. The grid item
     * branch binds no size or date text, so those stay null there, and the list branch binds no
     * moreText.
     */
    static final class ViewHolder {
        TextView moreText;
        TextView nameText;
        TextView sizeText;
        TextView dateText;
        FrameLayout rootLayout;
        ImageButton tick;
        ImageButton playIcon;
        ImageView thumbnail;
    }

    /**
     * Moves each path in restorePaths into AppSettings.savedLocation on a background thread, then
     * rescans the folder. Each file is copied first and deleted afterwards, so it leaves the
     * recovery folder only after the copy loop completes.
     */
    public final class RestoreFilesTask extends AsyncTask {
        public void onPreExecute() {
            RecoveryFragment.this.loading = true;
        }

        /**
         * Runs restoreFiles off the main thread and passes its null result to onPostExecute.
         */
        protected final Object doInBackground(Object[] params) {
            return this.restoreFiles();
        }

        /**
         * Back on the main thread, closes the progress dialog if it is showing, sets fresh
         * adapters, and starts a rescan so the moved files drop out of the lists. The success
         * toast shows regardless of per-file errors, which were only logged.
         */
        protected final void onPostExecute(Object result) {
            if(this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            RecoveryFragment.this.loading = false;
            RecoveryFragment.this.listView.setAdapter(new RecoveryFragment.FileAdapter());
            RecoveryFragment.this.gridView.setAdapter(new RecoveryFragment.FileAdapter());
            (new RecoveryFragment.LoadFilesTask()).execute(new Void[0]);
            Toast.makeText(RecoveryFragment.this.getActivity(), "Successfully Restored", Toast.LENGTH_LONG).show();
        }

        /**
         * Loops as many times as selectedIndexes has entries and reads restorePaths at the same
         * index, so the two must have the same count. Each file keeps its name in the target
         * folder.
         */
        private ArrayList<FileEntry> restoreFiles() {
            for(int i = 0; i < RecoveryFragment.this.selectedIndexes.size(); ++i) {
                String path = Environment.getExternalStorageDirectory().toString() + "/" + "recovery_folder";
                File input = new File(RecoveryFragment.this.restorePaths.get(i));
                String output = AppSettings.savedLocation;
                File dst = new File(output);

                try {
                    File targetFile = new File(dst, input.getName());
                    // Restoring into the folder the file is already in leaves it as it is.
                    if(targetFile.getCanonicalPath().equals(input.getCanonicalPath())) {
                        continue;
                    }
                    FileChannel outChannel = null;
                    FileChannel inChannel = null;

                    try {
                        // The source is opened first, so a missing source leaves the target as
                        // it was.
                        inChannel = (new FileInputStream(input)).getChannel();
                        // FileOutputStream creates the target or truncates an existing file of the
                        // same name, so an earlier file with that name in the target folder is
                        // overwritten.
                        outChannel = (new FileOutputStream(targetFile)).getChannel();
                        // transferTo may copy fewer bytes than asked, so it repeats until the
                        // whole input is copied.
                        for(long copied = 0L; copied < inChannel.size(); ) {
                            copied += inChannel.transferTo(copied, inChannel.size() - copied, outChannel);
                        }
                        // The source channel is closed before delete. The finally block closes it
                        // again, which has no effect on a closed channel.
                        inChannel.close();
                        // Reached only after the copy loop finishes. The return value of delete is
                        // not checked.
                        input.delete();
                    } finally {
                        if(inChannel != null) {
                            inChannel.close();
                        }

                        if(outChannel != null) {
                            outChannel.close();
                        }

                    }
                } catch (IOException e) {
                    // An IOException on one file is logged, and the loop moves on to the next
                    // file.
                    e.printStackTrace();
                }
            }

            // Clearing the selection here ends selection after every restore.
            RecoveryFragment.this.selectedIndexes.clear();
            return null;
        }
        /**
         * Created when the task object is constructed, so the task must be built while the
         * fragment has an activity.
         */
        private final AlertDialog progressDialog = (new dmax.dialog.SpotsDialog(RecoveryFragment.this.getActivity(), R.style.RestoringFiles));
    }

    /**
     * Orders entries by the AppSettings sort flags, checked as name, then size, then date: names A
     * to Z ignoring case, sizes largest first, dates newest first. With no flag set every pair
     * compares equal, and because Collections.sort is stable the scan order stays.
     */
    public final class FileComparator implements Comparator {
        public final int compare(Object firstObject, Object secondObject) {
            FileEntry first = (FileEntry)firstObject;
            FileEntry second = (FileEntry)secondObject;
            if(AppSettings.sortByName) {
                return first.name.compareToIgnoreCase(second.name);
            } else if(AppSettings.sortBySize) {
                // Arguments are swapped for descending order. Sizes 10 and 200 compare as 200
                // against 10, so 200 sorts first.
                return Long.valueOf(second.size).compareTo(Long.valueOf(first.size));
            } else if(AppSettings.sortByDate) {
                return second.date.compareTo(first.date);
            }

            return 0;
        }
    }

    /**
     * Draws rows for whichever list the AppSettings mode flags select, checked in the order all,
     * PDF, images, videos, audio, others. getView and getCount test the flags in the same order,
     * so the row count and the list read agree.
     */
    public final class FileAdapter extends BaseAdapter {

        /**
         * Reuses convertView when given, otherwise inflates the list or grid item layout according
         * to the view setting. It then shows the tick from checkedStates, loads a preview into the
         * thumbnail with Glide using a type icon as placeholder, and fills in the name, size and
         * date.
         */
        public final View getView(int i, View convertView, ViewGroup viewGroup) {
            RecoveryFragment.ViewHolder holder;
            if(convertView == null) {
                // The view setting picks the item layout. A recycled row keeps whichever layout it
                // was inflated with and is reused through its holder.
                if(SettingsPrefs.getInstance().getViewStatus()) {
                    convertView = RecoveryFragment.this.getActivity().getLayoutInflater().inflate(R.layout.flistitems, (ViewGroup)null);
                    holder = new RecoveryFragment.ViewHolder();
                    holder.rootLayout = convertView.findViewById(R.id.rlay);
                    holder.tick = convertView.findViewById(R.id.tick);
                    holder.playIcon = convertView.findViewById(R.id.playicon);
                    holder.thumbnail = convertView.findViewById(R.id.img);
                    holder.nameText = convertView.findViewById(R.id.filename);
                    holder.sizeText = convertView.findViewById(R.id.file_size);
                    holder.dateText = convertView.findViewById(R.id.file_date);
                } else {
                    convertView = RecoveryFragment.this.getActivity().getLayoutInflater().inflate(R.layout.allfilefragitems, (ViewGroup)null);
                    holder = new RecoveryFragment.ViewHolder();
                    holder.rootLayout = convertView.findViewById(R.id.rlay);
                    holder.tick = convertView.findViewById(R.id.tick);
                    holder.playIcon = convertView.findViewById(R.id.playicon);
                    holder.thumbnail = convertView.findViewById(R.id.img);
                    holder.nameText = convertView.findViewById(R.id.filename);
                    holder.moreText = convertView.findViewById(R.id.moreall);
                }

                convertView.setTag(holder);
            } else {
                holder = (RecoveryFragment.ViewHolder) convertView.getTag();
            }

            // Drawing a ticked row also sets AppSettings.selectionMode.
            if(RecoveryFragment.this.checkedStates.get(i)) {
                holder.tick.setVisibility(0);
                AppSettings.selectionMode = true;
            } else {
                holder.tick.setVisibility(4);
            }

            // getCount returns 0 when no mode flag is set, so getView is only reached with one of
            // the branches below replacing this empty entry.
            FileEntry file = new FileEntry();
            DrawableRequestBuilder<String> requestCreator;
            if(AppSettings.showAllFiles) {
                file = RecoveryFragment.this.allFiles.get(i);
                // In all-files mode the preview is chosen by extension, and only the video branch
                // shows the play icon.
                if(file.name.endsWith(".pdf")) {
                    requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.pdf);
                    requestCreator.into(holder.thumbnail);
                    holder.playIcon.setVisibility(4);
                } else if(!file.name.endsWith(".jpg") && !file.name.endsWith(".png") && !file.name.endsWith(".gif") && !file.name.endsWith(".jpeg")) {
                    if(!file.name.endsWith(".mp3") && !file.name.endsWith(".aac") && !file.name.endsWith(".m4a") && !file.name.endsWith(".ogg") && !file.name.endsWith(".wav")) {
                        if(file.name.endsWith(".mp4") || file.name.endsWith(".3gp") || file.name.endsWith(".vob") || file.name.endsWith(".3g2") || file.name.endsWith(".mkv") || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".wmv") || file.name.endsWith(".flv")) {
                            Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.video).into(holder.thumbnail);
                            holder.playIcon.setVisibility(0);
                        } else {
                            if(file.name.endsWith(".apk")) {
                                // Apk files get a fixed icon without a Glide request.
                                holder.thumbnail.setImageResource(R.drawable.android_apk);
                            } else {
                                requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.blank);
                                requestCreator.into(holder.thumbnail);
                            }

                            holder.playIcon.setVisibility(4);
                        }
                    } else {
                        requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.music);
                        requestCreator.into(holder.thumbnail);
                        holder.playIcon.setVisibility(4);
                    }
                } else {
                    requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.image_thumbnail);
                    requestCreator.into(holder.thumbnail);
                    holder.playIcon.setVisibility(4);
                }
            } else if(AppSettings.showPdf) {
                file = RecoveryFragment.this.pdfFiles.get(i);
                requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.pdf);
                requestCreator.into(holder.thumbnail);
                holder.playIcon.setVisibility(4);
            } else if(AppSettings.showImages) {
                file = RecoveryFragment.this.imageFiles.get(i);
                requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.image_thumbnail);
                requestCreator.into(holder.thumbnail);
                holder.playIcon.setVisibility(4);
            } else if(AppSettings.showVideos) {
                file = RecoveryFragment.this.videoFiles.get(i);
                Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.video).into(holder.thumbnail);
                holder.playIcon.setVisibility(0);
            } else if(AppSettings.showAudio) {
                file = RecoveryFragment.this.audioFiles.get(i);
                requestCreator = Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.music);
                requestCreator.into(holder.thumbnail);
                holder.playIcon.setVisibility(4);
            } else if(AppSettings.showOthers) {
                file = RecoveryFragment.this.otherFiles.get(i);
                Glide.with(RecoveryFragment.this.getActivity()).load(file.path).placeholder(R.drawable.blank).into(holder.thumbnail);
            }

            holder.nameText.setText(file.name);
            String[] units;
            int digitGroups;
            String formattedSize;
            // Same power-of-1024 formatting as the details dialog: 2,097,152 bytes gives
            // digitGroups 2 and "2 MB". The null check covers grid rows, which bind no size text.
            if(file.size == 0L) {
                if(holder.sizeText != null) {
                    holder.sizeText.setText("0");
                }
            } else {
                units = new String[]{"B", "KB", "MB", "GB", "TB"};
                digitGroups = (int)(Math.log10((double)file.size) / Math.log10(1024.0D));
                formattedSize = (new DecimalFormat("#,##0.#")).format((double)file.size / Math.pow(1024.0D, (double)digitGroups)) + " " + units[digitGroups];
                if(holder.sizeText != null) {
                    holder.sizeText.setText(formattedSize);
                }
            }

            if(holder.dateText != null) {
                holder.dateText.setText("" + file.date);
            }

            return convertView;
        }

        /**
         * Returns no item. Rows are read from the lists directly by position.
         */
        public final Object getItem(int position) {
            return null;
        }

        /**
         * Every row has id 0.
         */
        public final long getItemId(int position) {
            return 0L;
        }

        /**
         * Returns the size of the list the mode selects. As a side effect, it shows the empty
         * label with a per-type message when that size is 0 and hides it otherwise. With no mode
         * flag set it returns 0 and leaves the label unchanged.
         */
        public final int getCount() {
            int total;
            if(AppSettings.showAllFiles) {
                total = RecoveryFragment.this.allFiles.size();
                if(total == 0) {
                    RecoveryFragment.this.emptyText.setVisibility(0);
                    RecoveryFragment.this.emptyText.setText("No File is exist");
                } else {
                    RecoveryFragment.this.emptyText.setVisibility(8);
                }

                return total;
            } else if(AppSettings.showPdf) {
                total = RecoveryFragment.this.pdfFiles.size();
                if(total == 0) {
                    RecoveryFragment.this.emptyText.setVisibility(0);
                    RecoveryFragment.this.emptyText.setText("No PDF files exist");
                } else {
                    RecoveryFragment.this.emptyText.setVisibility(8);
                }

                return total;
            } else if(AppSettings.showImages) {
                total = RecoveryFragment.this.imageFiles.size();
                if(total == 0) {
                    RecoveryFragment.this.emptyText.setVisibility(0);
                    RecoveryFragment.this.emptyText.setText("No Images exist");
                } else {
                    RecoveryFragment.this.emptyText.setVisibility(8);
                }

                return total;
            } else if(AppSettings.showVideos) {
                total = RecoveryFragment.this.videoFiles.size();
                if(total == 0) {
                    RecoveryFragment.this.emptyText.setVisibility(0);
                    RecoveryFragment.this.emptyText.setText("No Videos exist");
                } else {
                    RecoveryFragment.this.emptyText.setVisibility(8);
                }

                return total;
            } else if(AppSettings.showAudio) {
                total = RecoveryFragment.this.audioFiles.size();
                if(total == 0) {
                    RecoveryFragment.this.emptyText.setVisibility(0);
                    RecoveryFragment.this.emptyText.setText("No Audio exist");
                } else {
                    RecoveryFragment.this.emptyText.setVisibility(8);
                }

                return total;
            } else if(AppSettings.showOthers) {
                total = RecoveryFragment.this.otherFiles.size();
                if(total == 0) {
                    RecoveryFragment.this.emptyText.setVisibility(0);
                    RecoveryFragment.this.emptyText.setText("No Other files exist");
                } else {
                    RecoveryFragment.this.emptyText.setVisibility(8);
                }

                return total;
            } else {
                return 0;
            }
        }

        public FileAdapter() {
        }
    }

    /**
     * Rescans the recovery folder. doInBackground rebuilds and fills the six lists, binds
     * listeners and the speed dial to the mode's list, and sorts that list. onPostExecute then
     * installs the adapters and the swipe menu.
     */
    public final class LoadFilesTask extends AsyncTask {
        public LoadFilesTask() {
        }

        protected final Object doInBackground(Object[] params) {
            RecoveryFragment.this.firstLoad = false;

            // Adapters read these fields on every call, so replacing them here means any adapter
            // still attached would see lists that are only partly filled until the loop ends.
            // onPreExecute hides both views for that reason.
            RecoveryFragment.this.allFiles = new ArrayList<FileEntry>();
            RecoveryFragment.this.imageFiles = new ArrayList<FileEntry>();
            RecoveryFragment.this.pdfFiles = new ArrayList<FileEntry>();
            RecoveryFragment.this.videoFiles = new ArrayList<FileEntry>();
            RecoveryFragment.this.audioFiles = new ArrayList<FileEntry>();
            RecoveryFragment.this.otherFiles = new ArrayList<FileEntry>();
            File newpath = new File(Environment.getExternalStorageDirectory(), "recovery_folder");
            FileEntry file;


            // When the folder is missing, all six lists stay empty and files keeps the previous
            // listing.
            if(newpath.isDirectory()) {
                // listFiles gives no guaranteed order, and this order is what the modes without a
                // sort flag show.
                RecoveryFragment.this.files = newpath.listFiles();
                int i;

                // Unless select-all is active, every tick resets to false, files.length + 1 flags
                // in all.
                if(!RecoveryFragment.this.selectionActive) {
                    RecoveryFragment.this.checkedStates.clear();
                    for(i = 0; i <= RecoveryFragment.this.files.length; ++i) {
                        RecoveryFragment.this.checkedStates.add(false);
                    }
                }

                for(i = 0; i < RecoveryFragment.this.files.length; ++i) {

                    file = new FileEntry();

                    file.path = RecoveryFragment.this.files[i].getAbsolutePath();
                    // index is the position in files at scan time, before any sort.
                    file.index = i;


                    // Takes the last path segment, lowercased: "/x/recovery_folder/Clip.MP4" gives
                    // "clip.mp4".
                    RecoveryFragment.this.pathParts = file.path.split("/");
                    file.name = file.path.split("/")[RecoveryFragment.this.pathParts.length - 1].toLowerCase();
                    file.size = RecoveryFragment.this.files[i].length();
                    file.date = new Date(RecoveryFragment.this.files[i].lastModified());

                    // The type is the text after the last dot, so "clip.mp4" gives "mp4". With no
                    // dot, lastIndexOf returns -1 and substring(0) gives the whole name, as with
                    // "readme". Only a name ending in a dot gives an empty string and so
                    // "Unknown".
                    int index = file.name.lastIndexOf(".");
                    String fileTypeWithDot = file.name.substring(index + 1);
                    if(!fileTypeWithDot.equals("")) {

                        file.type = fileTypeWithDot;
                    } else {
                        file.type = "Unknown";
                    }

                    // The first matching test decides the list, so each entry lands in exactly one
                    // type list and also in allFiles, with both lists sharing the same object.
                    if(file.name.endsWith(".pdf")) {
                        RecoveryFragment.this.pdfFiles.add(file);
                    } else if(file.name.endsWith(".jpg") || file.name.endsWith(".png") || file.name.endsWith(".gif") || file.name.endsWith(".jpeg")) {
                        RecoveryFragment.this.imageFiles.add(file);
                    } else if(file.name.endsWith(".mp4") || file.name.endsWith(".3gp") || file.name.endsWith(".3g2") || file.name.endsWith(".mkv") || file.name.endsWith(".avi") || file.name.endsWith(".mov") || file.name.endsWith(".wmv") || file.name.endsWith(".flv") || file.name.endsWith(".vob")) {
                        // Video entries carry the generic video icon as a bitmap.
                        file.thumbnail = ((BitmapDrawable)RecoveryFragment.this.getResources().getDrawable(R.drawable.video)).getBitmap();
                        RecoveryFragment.this.videoFiles.add(file);
                    } else if(file.name.endsWith(".mp3") || file.name.endsWith(".aac") || file.name.endsWith(".m4a") || file.name.endsWith(".ogg") || file.name.endsWith(".wma") || file.name.endsWith(".wav")) {
                        RecoveryFragment.this.audioFiles.add(file);
                    } else {
                        RecoveryFragment.this.otherFiles.add(file);
                    }

                    RecoveryFragment.this.allFiles.add(file);
                }

                // Listeners and the speed dial are bound to the list before it is sorted. Sorting
                // happens in place, so they see the sorted order. If several mode flags are true,
                // each block rebinds and the last one wins.
                if(AppSettings.showAllFiles) {
                    RecoveryFragment.this.setupListViews(RecoveryFragment.this.allFiles);
                    RecoveryFragment.this.setupFabMenu(RecoveryFragment.this.allFiles);
                    // All three branches use the same comparator, which reads the flags itself.
                    // With none set, the list stays in scan order.
                    if(AppSettings.sortByName) {
                        Collections.sort(RecoveryFragment.this.allFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortBySize) {
                        Collections.sort(RecoveryFragment.this.allFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortByDate){
                        Collections.sort(RecoveryFragment.this.allFiles, new RecoveryFragment.FileComparator());
                    }
                }

                if(AppSettings.showImages) {
                    RecoveryFragment.this.setupListViews(RecoveryFragment.this.imageFiles);
                    RecoveryFragment.this.setupFabMenu(RecoveryFragment.this.imageFiles);
                    if(AppSettings.sortByName) {
                        Collections.sort(RecoveryFragment.this.imageFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortBySize) {
                        Collections.sort(RecoveryFragment.this.imageFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortByDate) {
                        Collections.sort(RecoveryFragment.this.imageFiles, new RecoveryFragment.FileComparator());
                    }
                }
                if(AppSettings.showPdf) {
                    RecoveryFragment.this.setupListViews(RecoveryFragment.this.pdfFiles);
                    RecoveryFragment.this.setupFabMenu(RecoveryFragment.this.pdfFiles);
                    if(AppSettings.sortByName) {
                        Collections.sort(RecoveryFragment.this.pdfFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortBySize) {
                        Collections.sort(RecoveryFragment.this.pdfFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortByDate) {
                        Collections.sort(RecoveryFragment.this.pdfFiles, new RecoveryFragment.FileComparator());
                    }
                }

                if(AppSettings.showVideos) {
                    RecoveryFragment.this.setupListViews(RecoveryFragment.this.videoFiles);
                    RecoveryFragment.this.setupFabMenu(RecoveryFragment.this.videoFiles);
                    if(AppSettings.sortByName) {
                        Collections.sort(RecoveryFragment.this.videoFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortBySize) {
                        Collections.sort(RecoveryFragment.this.videoFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortByDate) {
                        Collections.sort(RecoveryFragment.this.videoFiles, new RecoveryFragment.FileComparator());
                    }
                }

                if(AppSettings.showAudio) {
                    RecoveryFragment.this.setupListViews(RecoveryFragment.this.audioFiles);
                    RecoveryFragment.this.setupFabMenu(RecoveryFragment.this.audioFiles);
                    if(AppSettings.sortByName) {
                        Collections.sort(RecoveryFragment.this.audioFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortBySize) {
                        Collections.sort(RecoveryFragment.this.audioFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortByDate) {
                        Collections.sort(RecoveryFragment.this.audioFiles, new RecoveryFragment.FileComparator());
                    }
                }

                if(AppSettings.showOthers) {
                    RecoveryFragment.this.setupListViews(RecoveryFragment.this.otherFiles);
                    RecoveryFragment.this.setupFabMenu(RecoveryFragment.this.otherFiles);
                    if(AppSettings.sortByName) {
                        Collections.sort(RecoveryFragment.this.otherFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortBySize) {
                        Collections.sort(RecoveryFragment.this.otherFiles, new RecoveryFragment.FileComparator());
                    } else if(AppSettings.sortByDate) {
                        Collections.sort(RecoveryFragment.this.otherFiles, new RecoveryFragment.FileComparator());
                    }
                }
            }

            return null;
        }

        protected final void onPostExecute(Object result) {
            // Runs on the main thread after the scan finishes.
            super.onPostExecute(result);
            if(this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            RecoveryFragment.this.loading = false;
            // Fresh adapters go on both views, and the visible one is switched to the shared
            // adapter at the end.
            RecoveryFragment.this.listView.setAdapter(new RecoveryFragment.FileAdapter());
            RecoveryFragment.this.gridView.setAdapter(new RecoveryFragment.FileAdapter());
            // Two Swing animations of 4000 ms each are started together on the speed dial.
            YoYo.AnimationComposer firstAnimation = YoYo.with(Techniques.Swing);
            firstAnimation.duration(4000L);
            firstAnimation.playOn(RecoveryFragment.this.fabMenu);
            YoYo.AnimationComposer secondAnimation = YoYo.with(Techniques.Swing);
            secondAnimation.duration(4000L);
            secondAnimation.playOn(RecoveryFragment.this.fabMenu);
            RecoveryFragment.this.listView.setDivider(null);
            // Rows swipe left to reveal their menu.
            RecoveryFragment.this.listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            RecoveryFragment.this.listView.setMenuCreator(new SwipeMenuCreator() {
                @Override
                public final void create(SwipeMenu menu) {
                    // One delete item per row, so the menu click listener treats index 0 as
                    // delete.
                    SwipeMenuItem deleteItem = new SwipeMenuItem(RecoveryFragment.this.getActivity());
                    // Item width is 90 dp converted to pixels.
                    deleteItem.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90.0F, RecoveryFragment.this.getResources().getDisplayMetrics()));
                    deleteItem.setIcon(R.drawable.bin_red);
                    menu.addMenuItem(deleteItem);
                }
            });
            // The view setting picks the list or the grid, matching the item layout FileAdapter
            // inflates.
            if(SettingsPrefs.getInstance().getViewStatus()) {
                RecoveryFragment.this.listView.setVisibility(0);
                RecoveryFragment.this.gridView.setVisibility(8);
                RecoveryFragment.this.listView.setAdapter(RecoveryFragment.this.adapter);
            } else {
                RecoveryFragment.this.listView.setVisibility(8);
                RecoveryFragment.this.gridView.setVisibility(0);
                RecoveryFragment.this.gridView.setAdapter(RecoveryFragment.this.adapter);
            }

        }

        /**
         * Runs on the main thread before doInBackground.
         */
        public void onPreExecute() {
            super.onPreExecute();
            RecoveryFragment.this.loading = true;
            // Hidden while the scan refills the lists that their adapters read; onPostExecute
            // shows the one for the current mode again.
            RecoveryFragment.this.listView.setVisibility(8);
            RecoveryFragment.this.gridView.setVisibility(8);
        }



        /**
         * Created when the task object is constructed. onPostExecute dismisses it if it is
         * showing.
         */
        private final AlertDialog progressDialog = (new dmax.dialog.SpotsDialog(RecoveryFragment.this.getActivity(), R.style.LoadingFiles));
    }
}
