/*
 * Robolectric tests for the details dialog that opens when a row of Activity_Home's list is
 * tapped. setUp writes four files with the same modification time: a real PNG padded to 1536
 * bytes, and three files of a few bytes whose extensions select the audio, video and pdf handling.
 * It then starts the screen. open() finds a row by name, clicks it, idles, and returns the newest
 * dialog after checking that it shows that name. The tests then drive share, delete and the
 * preview for each kind, with Robolectric shadows supplying the media data, the playback state and
 * the activity resolution.
 */
package q.r.s.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A tap on a row in browse mode opens the details dialog with its preview, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private static final long DATE = 1_600_000_000_000L;
    /**
     * The content Uri the pdf is expected to be opened with: the app's file provider authority,
     * then the recovery_folder path and the file name.
     */
    private static final Uri PDF_URI = Uri.parse("content://q.r.s.two.fileprovider/recovery_folder/doc.pdf");
    private File image, audio, video, pdf;
    private Activity_Home home;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        File dir = TestSupport.recoveryFolder();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 bitmap compressed to PNG gives real image data, so the dialog's preview can
        // decode a bitmap; the next check makes sure zero padding can bring the file up to 1536
        // bytes.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(png.size() < 1536);
        // Zeros after the PNG's end make the file exactly 1536 bytes, so its size reads 1.5 KB.
        image = TestSupport.write(dir, "photo.png", Arrays.copyOf(png.toByteArray(), 1536), DATE);
        audio = TestSupport.write(dir, "song.mp3", new byte[]{1, 2, 3}, DATE);
        video = TestSupport.write(dir, "clip.mp4", new byte[]{4, 5, 6}, DATE);
        pdf = TestSupport.write(dir, "doc.pdf", new byte[]{7, 8, 9}, DATE);
        home = TestSupport.startHome();
    }

    @Test
    public void dialogContents() {
        Dialog dialog = open("photo.png"); // open() checks the name
        assertEquals("1.5 KB", TestSupport.text(dialog, R.id.fsize));
        // The type label is the file's extension without its dot.
        assertEquals("png", TestSupport.text(dialog, R.id.type));
        assertEquals("" + new Date(image.lastModified()), TestSupport.text(dialog, R.id.file_date_creation));
        // The preview must be a BitmapDrawable that holds a bitmap, which depends on the real PNG
        // data written in setUp.
        BitmapDrawable preview = (BitmapDrawable) ((ImageView) dialog.findViewById(R.id.mrimg)).getDrawable();
        assertNotNull(preview.getBitmap());
    }

    @Test
    public void shareSendsFileThroughChooser() {
        open("photo.png").findViewById(R.id.fabshare).performClick();
        // Share goes through a chooser that wraps ACTION_SEND_MULTIPLE even for one file, carrying
        // a file provider Uri, the image MIME type and a read grant so the receiving app can open
        // it.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("content://q.r.s.two.fileprovider/recovery_folder/photo.png")), streams);
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesFileAndReloads() {
        open("song.mp3").findViewById(R.id.fabdel).performClick();
        // Idling lets the list reload after the delete, before the names are read.
        TestSupport.idle();
        assertFalse(audio.exists());
        assertTrue(image.exists() && video.exists() && pdf.exists());
        // Only song.mp3 is gone; the other three files and their rows remain.
        assertEquals(3, names().size());
        assertFalse(names().contains("song.mp3"));
    }

    @Test
    public void previewsByKind() throws Exception {
        // Under default Robolectric settings a started intent is recorded without being resolved,
        // so here the pdf is opened directly with ACTION_VIEW typed application/pdf.
        open("doc.pdf").findViewById(R.id.pdfopen).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(PDF_URI, view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Registers a 5000 ms duration and a zero prepare delay for the song's path, so a player
        // given this source can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] created = new MediaPlayer[1];
        // Captures the player the dialog creates, because the dialog gives no other access to it.
        ShadowMediaPlayer.setCreateListener((newPlayer, shadow) -> created[0] = newPlayer);
        Dialog dialog = open("song.mp3");
        dialog.findViewById(R.id.playicon).performClick();
        MediaPlayer player = created[0];
        assertEquals(DataSource.toDataSource(audio.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // The pause and play buttons must act on that same player.
        dialog.findViewById(R.id.btn_pause).performClick();
        assertFalse(player.isPlaying());
        dialog.findViewById(R.id.btn_play).performClick();
        assertTrue(player.isPlaying());
        // Closing the dialog releases the player and ends its progress ticker.
        dialog.dismiss();
        TestSupport.idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Moves the main looper one second ahead, so any progress update still scheduled after the
        // release runs now.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A device reads the clip's size, length and middle frame; ThumbnailUtils asks for them.
        String clip = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 1_000_000 microseconds, half of the 2000 ms duration, which
        // is the time requested when the middle frame is read.
        ShadowMediaMetadataRetriever.addFrame(clip, 1_000_000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        dialog = open("clip.mp4");
        dialog.findViewById(R.id.playicon).performClick();
        VideoView videoView = dialog.findViewById(R.id.videoplayer);
        // Tapping play on a video shows the VideoView and points it at the file's path.
        assertEquals(View.VISIBLE, videoView.getVisibility());
        assertEquals(clip, shadowOf(videoView).getVideoPath());
    }

    @Test
    public void pdfWithNoViewerOffersChooser() {
        // Like a device with no pdf viewer: only the system chooser answers.
        shadowOf(home.getApplication()).checkActivities(true);
        // Because of checkActivities(true), starting an intent that no activity resolves fails;
        // registering only a chooser component means only ACTION_CHOOSER resolves, so the app must
        // fall back to a chooser that wraps its ACTION_VIEW.
        ComponentName chooser = new ComponentName("android", "ChooserActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(chooser, chooserFilter());

        open("doc.pdf").findViewById(R.id.pdfopen).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(PDF_URI, view.getData());
    }

    @Test
    public void audioThatFailsToPrepareIsNotStarted() {
        // Registers an IOException for the song's data source, so the player the dialog creates is
        // never prepared.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getPath()), new IOException("corrupt"));
        List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((newPlayer, shadow) -> {
            // As on a device, using a player that isn't prepared throws.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            created.add(newPlayer);
        });
        // Both the all-files list and the audio list play a tapped file.
        for (int row : new int[]{R.id.allfilelay, R.id.audiolay}) {
            // Switches the type filter through the header dialog before opening the song, so the
            // play path of each list is exercised.
            home.findViewById(R.id.headerlay).performClick();
            ShadowDialog.getLatestDialog().findViewById(row).performClick();
            TestSupport.idle();
            Dialog dialog = open("song.mp3");
            dialog.findViewById(R.id.playicon).performClick();
            dialog.dismiss();
            TestSupport.idle();
        }
        // One player for each opened dialog, two in all, and each must reach END, which shows that
        // a player that failed to prepare is still released.
        assertEquals(2, created.size());
        for (MediaPlayer player : created) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /**
     * ACTION_CHOOSER with CATEGORY_DEFAULT, the category an implicit startActivity needs in order
     * to match.
     */
    private static IntentFilter chooserFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private Dialog open(String name) {
        ListView list = home.findViewById(R.id.flist);
        // The position comes from the names currently shown, so the file must be in the list under
        // the current filter.
        int position = names().indexOf(name);
        list.performItemClick(TestSupport.row(list, position), position, 0);
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(name, TestSupport.text(dialog, R.id.fname));
        return dialog;
    }

    private List<String> names() {
        return TestSupport.names(home.findViewById(R.id.flist));
    }
}
