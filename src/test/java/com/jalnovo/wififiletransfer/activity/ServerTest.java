package com.jalnovo.wififiletransfer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.TextView;

import com.jalnovo.wififiletransfer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The two servers on port 8000, asked on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    /** The app folder under this test's Downloads. */
    static File app(String path) {
        // The same folder TransferOptionActivity creates under Downloads.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WiFi File Transfer/" + path);
    }

    ActivityController<? extends Activity> server;

    @After
    public void stopServer() {
        // Destroying the screen frees port 8000 for the next test.
        if (server != null) server.pause().stop().destroy();
    }

    /** Wi-Fi on at 192.168.1.5, or off. */
    static void wifi(boolean on) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Whether Wi-Fi is enabled decides which text the screens show; the address is set either
        // way.
        wm.setWifiEnabled(on);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 5}));
        shadowOf(wm).setConnectionInfo(info);
    }

    /** Puts the web pages in place as the app does, and starts a server screen with Wi-Fi on. */
    <T extends Activity> T open(Class<T> screen) throws Exception {
        // Copies both index.html pages into place before a server serves them.
        Robolectric.buildActivity(TransferOptionActivity.class).setup();
        wifi(true);
        server = Robolectric.buildActivity(screen).setup();
        // The two screens show the address in different views.
        assertEquals("http://192.168.1.5:8000", text(server.get(), screen == SendServer.class ? R.id.textView_ipport_sendserver : R.id.textView_ipport_getserver));
        return screen.cast(server.get());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static HttpURLConnection request(String path, String contentType, String body) throws Exception {
        // The connection is made only when its output or response is first used.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8000" + path).openConnection();
        if (body != null) {
            // With output enabled HttpURLConnection sends a POST; without a body the request stays
            // a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    static String body(HttpURLConnection c) throws Exception {
        // getInputStream throws for status 400 and above, so failing replies are read from
        // getErrorStream instead.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * One part of a multipart body with boundary B in the form field files; a whole body ends with
     * --B--.
     */
    static String part(String name, String content) {
        return "--B\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + name
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n";
    }

    @Test
    public void receiveStoresUploadsByTheirNamesAndServesTheUploadPage() throws Exception {
        GetServerActivity activity = open(GetServerActivity.class);
        File stored = app("Transferred Files");

        // The third part is named ../x.txt.
        String reply = body(request("/", "multipart/form-data; boundary=B",
                part("a.txt", "alpha") + part("b.txt", "beta") + part("../x.txt", "out") + "--B--\r\n"));
        assertTrue(reply.contains("alert("));
        assertEquals("alpha", Files.readString(new File(stored, "a.txt").toPath()));
        assertEquals("beta", Files.readString(new File(stored, "b.txt").toPath()));
        // The ../ name is written neither above the folder nor inside it: the folder holds exactly
        // the two plain files.
        assertFalse(app("x.txt").exists());
        assertEquals(2, stored.list().length);

        // A plain GET returns the upload page, whose form posts multipart data.
        assertTrue(body(request("/", null, null)).contains("multipart/form-data"));

        // With the folder gone the copy fails, and the reply says so.
        for (File file : stored.listFiles()) file.delete();
        // The folder must be empty before delete removes it.
        stored.delete();
        HttpURLConnection failed = request("/", "multipart/form-data; boundary=B", part("c.txt", "gamma") + "--B--\r\n");
        assertEquals(500, failed.getResponseCode());
        assertTrue(new String(failed.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("Failed"));

        // Back from the receiving screen opens TransferOptionActivity.
        activity.onBackPressed();
        assertEquals(TransferOptionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void receivePagesGoByTypeAndElseToTheIndex() throws Exception {
        open(GetServerActivity.class);
        File web = app("Web/MobileDownload");
        // Each extension must come back with its MIME type and the file's exact content.
        String[][] types = {{"a.js", "application/javascript"}, {"a.css", "text/css"}, {"a.png", "image/png"},
                {"a.zip", "application/zip"}, {"a.html", "text/html"}};
        for (String[] type : types) {
            Files.writeString(new File(web, type[0]).toPath(), type[0]);
            HttpURLConnection c = request("/" + type[0], null, null);
            assertEquals(type[1], c.getContentType());
            assertEquals(type[0], body(c));
        }
        Files.writeString(new File(web, "a.txt").toPath(), "a.txt");
        String index = Files.readString(new File(web, "index.html").toPath());
        // An unlisted extension such as .txt, a missing file and a POST without files all get
        // index.html.
        assertEquals(index, body(request("/a.txt", null, null)));
        assertEquals(index, body(request("/missing.css", null, null)));
        // A form without files is no upload.
        assertEquals(index, body(request("/", "application/x-www-form-urlencoded", "a=b")));
    }

    @Test
    public void sendServesTheZipFolderAndRefusesPathsOutsideIt() throws Exception {
        File upload = app("Web/MobileUpload");
        upload.mkdirs();
        // Six bytes stored as the zip so the download can be compared byte for byte.
        byte[] zip = {'P', 'K', 3, 4, 0, 1};
        Files.write(new File(upload, "wirelessfiletransfer.zip").toPath(), zip);
        // A zip one folder above the served one.
        Files.writeString(app("Web/x.zip").toPath(), "outside");
        SendServer activity = open(SendServer.class);

        // The index links to the zip by its bare name.
        assertTrue(body(request("/", null, null)).contains("href=\"wirelessfiletransfer.zip\""));
        HttpURLConnection c = request("/wirelessfiletransfer.zip", null, null);
        assertEquals("application/zip", c.getContentType());
        assertArrayEquals(zip, c.getInputStream().readAllBytes());
        // A request climbing out with ../ does not return the outside file.
        assertFalse(body(request("/../x.zip", null, null)).contains("outside"));

        // Back from the sending screen opens WelcomeActivity, not TransferOptionActivity.
        activity.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bothServersKeepServingThroughAPauseAndFreeThePortAtDestroy() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(GetServerActivity.class, SendServer.class)) {
            open(screen);
            // A pause and resume must leave the server answering.
            server.pause().resume();
            assertEquals(200, request("/", null, null).getResponseCode());
            server.pause().stop().destroy();
            // Cleared so the @After method does not tear down a screen already destroyed.
            server = null;
            // Binding 8000 here throws if the destroyed screen's server still holds the port.
            new ServerSocket(8000).close();
        }
    }

    @Test
    public void bothServersAskForWifiWhenItIsOff() throws Exception {
        wifi(false);
        server = Robolectric.buildActivity(GetServerActivity.class).setup();
        assertEquals("Please Turn on Wi-Fi", text(server.get(), R.id.textView_ipport_getserver));
        // The first screen is torn down, so only the second is left for the @After method.
        server.pause().stop().destroy();
        server = Robolectric.buildActivity(SendServer.class).setup();
        assertEquals("Please Turn on Wi-Fi", text(server.get(), R.id.textView_ipport_sendserver));
    }
}
