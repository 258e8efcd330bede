/*
 * Drives ProcessActivity with paths already in Constant's lists and checks the zip written under
 * the upload web folder, the emptied lists, the progress bar and the handoff to SendServer. With
 * nothing picked, it checks the toast and that nothing is written or started.
 */
package com.jalnovo.wififiletransfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ProgressBar;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ProcessTest {

    @Before
    public void runTasksAtOnce() {
        // Makes each AsyncTask run on the calling thread, so the zip is written during setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creates the app folder and both web pages under Downloads, so Web/MobileUpload exists
        // for the zip.
        Robolectric.buildActivity(TransferOptionActivity.class).setup();
    }

    @Test
    public void zipsEveryPickedFileAndOpensSendServer() throws Exception {
        Map<String, String> picked = new HashMap<>();
        picked.put("photo.jpg", "image bytes");
        picked.put("clip.mp4", "video bytes");
        picked.put("notes.pdf", "document bytes");
        for (Map.Entry<String, String> file : picked.entrySet()) {
            Files.writeString(ServerTest.app(file.getKey()).toPath(), file.getValue());
        }
        // Picks come from two lists, images and documents, so both must end up in the one zip.
        Constant.selectedImages.add(ServerTest.app("photo.jpg").getPath());
        Constant.selectedAll.add(ServerTest.app("clip.mp4").getPath());
        Constant.selectedAll.add(ServerTest.app("notes.pdf").getPath());

        ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class).setup().get();
        // Runs the progress updates and onPostExecute that the task posted to the main looper.
        ShadowLooper.idleMainLooper();

        assertTrue(Constant.selectedImages.isEmpty() && Constant.selectedAll.isEmpty());
        // Three files end at 300/3 = 100.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar_process)).getProgress());
        try (ZipFile zip = new ZipFile(ServerTest.app("Web/MobileUpload/wirelessfiletransfer.zip"))) {
            // One entry per picked file, each found by its bare name.
            assertEquals(3, zip.size());
            for (Map.Entry<String, String> file : picked.entrySet()) {
                ZipEntry entry = zip.getEntry(file.getKey());
                assertEquals(file.getValue(), new String(zip.getInputStream(entry).readAllBytes()));
            }
        }
        // The process screen finishes as it hands over to SendServer.
        assertTrue(activity.isFinishing());
        assertEquals(SendServer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingPickedWritesNoZip() {
        ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
        assertFalse(ServerTest.app("Web/MobileUpload/wirelessfiletransfer.zip").exists());
        // Nothing picked, so no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
