/*
 * Opens SelectItemsActivity against a provider registered as MediaStore, with files of set sizes
 * under a fixed external storage folder. It checks each tab's list, how taps and checkboxes add
 * and drop paths in Constant's lists, how rows open through the app's FileProvider, empty lists
 * when queries are refused, and the select button and tab strip. Each test starts from reset
 * provider tables and cleared picks.
 */
package com.jalnovo.wififiletransfer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalnovo.wififiletransfer.MediaProvider;
import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The four tabs, their lists from MediaStore as this test's provider answers it, and the select
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTest {

    /**
     * The screen built in openWithMedia; a test may replace it with a fresh one.
     */
    SelectItemsActivity activity;

    /**
     * External storage as on a phone, one folder for the whole run, since the FileProvider keeps
     * the root it first saw.
     */
    static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "select-test-storage");

    /**
     * Writes that many zero bytes under STORAGE and returns the path the rows store as _data; the
     * size drives the size label, so 1572864 bytes, which is 1.5 × 1048576, shows as "1.5 MB".
     */
    static String file(String name, int bytes) throws Exception {
        File file = new File(STORAGE, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file.getPath();
    }

    @Before
    public void openWithMedia() throws Exception {
        // AsyncTasks run on the calling thread, so each tab's list is loaded by the end of setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // The provider's tables and switch are static and carry over between tests, so they are
        // reset here.
        MediaProvider.tables.clear();
        MediaProvider.refused = false;
        // Registered under MediaStore's authority, so the screen's MediaStore queries reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String[][] types = {{"mp4", "video/mp4"}, {"mp3", "audio/mpeg"}, {"doc", "application/msword"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}};
        for (String[] type : types) {
            // Registers each extension with its MIME type in MimeTypeMap for this run.
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type[0], type[1]);
        }
        MediaProvider.add("images", "_id", 1, "_data", file("photo.jpg", 10));
        MediaProvider.add("video", "_id", 2, "_data", file("clip.mp4", 1572864));
        // album_id lets the audio row look for album art; none is given here.
        MediaProvider.add("audio", "_id", 3, "album_id", 7, "_data", file("song.mp3", 10));
        MediaProvider.add("file", "_id", 4, "_data", file("a.doc", 1), "mime_type", "application/msword");
        MediaProvider.add("file", "_id", 5, "_data", file("b.pdf", 1), "mime_type", "application/pdf");
        MediaProvider.add("file", "_id", 6, "_data", file("c.txt", 1), "mime_type", "text/plain");
        // image/jpeg is not among the document types asked for, so the Documents tab shows three
        // rows, not four.
        MediaProvider.add("file", "_id", 7, "_data", file("d.jpg", 1), "mime_type", "image/jpeg");
        // The picks are static too, so they are cleared before the screen is built.
        Constant.selectedImages.clear();
        Constant.selectedVideos.clear();
        Constant.selectedAudios.clear();
        Constant.selectedAll.clear();
        activity = Robolectric.buildActivity(SelectItemsActivity.class).setup().get();
    }

    /** The row or cell at position in the list with that id, as its adapter binds it. */
    View row(int listId, int position) {
        AdapterView<?> list = activity.findViewById(listId);
        // A null convertView makes the adapter inflate and bind a fresh view; idling the looper
        // then runs whatever binding posted to the main thread.
        View row = list.getAdapter().getView(position, null, list);
        ShadowLooper.idleMainLooper();
        return row;
    }

    /** The first view of exactly that class in the row: the adapters give their views new ids. */
    static <T extends View> T first(View view, Class<T> type) {
        // Exact class comparison because CheckBox is itself a TextView subclass, so first(row,
        // TextView.class) would otherwise find the checkbox instead of the name. The search is
        // depth first in child order.
        if (view.getClass() == type) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row, as the list passes it on to its item click. */
    Intent play(int listId) {
        AdapterView<?> list = activity.findViewById(listId);
        // performItemClick calls the list's item click listener as a tap would, with position 0
        // and id 0.
        list.performItemClick(row(listId, 0), 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The row opens a chooser; the view intent it wraps comes in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file's URI comes from the app's FileProvider, and the read grant lets the chosen app
        // open it.
        assertEquals("com.jalnovo.wififiletransfer", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return view;
    }

    @Test
    public void imagesTabTogglesATappedCellInSelectedImages() {
        AdapterView<?> grid = activity.findViewById(R.id.PhoneImageGrid_image);
        assertEquals(1, grid.getAdapter().getCount());
        List<String> picked = Arrays.asList(new File(STORAGE, "photo.jpg").getPath());
        // In the Images tab a tap on the cell itself toggles the pick.
        row(R.id.PhoneImageGrid_image, 0).performClick();
        assertEquals(picked, Constant.selectedImages);
        // Bound again, the cell shows the pick without adding it twice; a second tap drops it.
        View cell = row(R.id.PhoneImageGrid_image, 0);
        assertTrue(first(cell, CheckBox.class).isChecked());
        assertEquals(picked, Constant.selectedImages);
        cell.performClick();
        assertTrue(Constant.selectedImages.isEmpty());
    }

    @Test
    public void videosTabTogglesByCheckboxAndPlaysThroughTheFileProvider() {
        View row = row(R.id.PhoneImageGrid_video, 0);
        assertEquals("clip.mp4", first(row, TextView.class).getText().toString());
        assertEquals("1.5 MB", ((TextView) row.findViewById(R.id.textSize)).getText().toString());
        CheckBox box = first(row, CheckBox.class);
        // A focusable checkbox inside a list row would keep the row from getting item clicks,
        // which play() relies on.
        assertFalse(box.isFocusable());
        box.performClick();
        assertEquals(Arrays.asList(new File(STORAGE, "clip.mp4").getPath()), Constant.selectedVideos);

        assertEquals("video/*", play(R.id.PhoneImageGrid_video).getType());
    }

    @Test
    public void audiosTabShowsTheIconWithoutAlbumArtTogglesAndPlays() {
        View row = row(R.id.PhoneImageGrid_audio, 0);
        // With no album art, the row still shows a bitmap icon.
        assertNotNull(((BitmapDrawable) first(row, ImageView.class).getDrawable()).getBitmap());
        assertEquals("song.mp3", first(row, TextView.class).getText().toString());
        CheckBox box = first(row, CheckBox.class);
        assertFalse(box.isFocusable());
        box.performClick();
        assertEquals(Arrays.asList(new File(STORAGE, "song.mp3").getPath()), Constant.selectedAudios);

        assertEquals("audio/*", play(R.id.PhoneImageGrid_audio).getType());
    }

    @Test
    public void documentsTabListsDocPdfAndTxtAndTogglesATappedRow() {
        // Read before anything else queries, so these are the arguments of the Documents query
        // made during setup, in the order doc, pdf, txt.
        assertArrayEquals(new String[]{"application/msword", "application/pdf", "text/plain"}, MediaProvider.lastSelectionArgs);
        AdapterView<?> list = activity.findViewById(R.id.PhoneImageGrid_all);
        assertEquals(3, list.getAdapter().getCount());
        // Rows keep the provider's order, a.doc, b.pdf, c.txt, so position 1 is b.pdf.
        View row = row(R.id.PhoneImageGrid_all, 1);
        assertEquals("b.pdf", first(row, TextView.class).getText().toString());
        row.performClick();
        assertEquals(Arrays.asList(new File(STORAGE, "b.pdf").getPath()), Constant.selectedAll);
    }

    @Test
    public void everyTabIsEmptyWhenMediaStoreRefusesTheQuery() {
        // Set before a second screen is built, so each of its queries throws SecurityException.
        MediaProvider.refused = true;
        activity = Robolectric.buildActivity(SelectItemsActivity.class).setup().get();
        for (int list : new int[]{R.id.PhoneImageGrid_image, R.id.PhoneImageGrid_video, R.id.PhoneImageGrid_audio, R.id.PhoneImageGrid_all}) {
            // Each list still has an adapter, with no rows.
            assertEquals(0, ((AdapterView<?>) activity.findViewById(list)).getAdapter().getCount());
        }
    }

    @Test
    public void selectNeedsAPickThenOpensProcessAndTabsSwitchPages() {
        // One loading dialog per tab was shown during setup, and each was dismissed once its list
        // loaded.
        for (Dialog loading : ShadowDialog.getShownDialogs()) {
            assertFalse(loading.isShowing());
        }
        assertEquals(4, ShadowDialog.getShownDialogs().size());

        activity.findViewById(R.id.selectBtn).performClick();
        assertEquals("Please select at least one Item", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A single pick in the audio list is enough for the button to open ProcessActivity.
        Constant.selectedAudios.add("x.mp3");
        activity.findViewById(R.id.selectBtn).performClick();
        assertEquals(ProcessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ViewGroup tabs = activity.findViewById(R.id.tabs);
        List<String> titles = Arrays.asList("Images", "Videos", "Audios", "Documents");
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles.get(i), ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Tapping the third tab moves the pager to page 2 through PagerSlidingTabStrip's click
        // listener.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void threeScreensCarryTheirAdBanner() throws Exception {
        // With Wi-Fi off the server screens show the Wi-Fi prompt, as in ServerTest.
        ServerTest.wifi(false);
        assertNotNull(activity.mAdView);
        // Each screen is paused and resumed before its banner is checked.
        assertNotNull(Robolectric.buildActivity(GetServerActivity.class).setup().pause().resume().get().mAdView);
        assertNotNull(Robolectric.buildActivity(SendServer.class).setup().pause().resume().get().mAdView);
    }
}
