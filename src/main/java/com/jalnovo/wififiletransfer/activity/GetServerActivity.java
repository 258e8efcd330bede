/*
 * Runs an HTTP server on port 8000 while this screen is open and shows the device's Wi-Fi address
 * for a browser on the same network. onResume starts MyHTTPD once Wi-Fi is on, and onDestroy stops
 * it. MyHTTPD.serve takes one of two paths. A request that carries both form fields and files has
 * each listed file copied into Downloads/WiFi File Transfer/Transferred Files. Any other request
 * is answered with a file from Web/MobileDownload, falling back to index.html. ExampleManager
 * records each temp file the server creates so that clear can delete them.
 */
package com.jalnovo.wififiletransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.NanoHTTPD;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetServerActivity extends Activity {

    /**
     * Used both by the server constructor and by the address shown to the user; SendServer uses
     * the same port number.
     */
    private static final int PORT = 8000;
    TextView ipport;
    AdView mAdView;

    /**
     * Built in onCreate but started only in onResume; onDestroy stops whichever instance is held
     * last.
     */
    private MyHTTPD server;

    public static final String MIME_HTML = "text/html";
    public static final String MIME_PLAINTEXT = "text/plain";
    public static final String MIME_JS = "application/javascript";
    public static final String MIME_XML = "text/xml";
    public static final String MIME_DEFAULT_BINARY = "application/octet-stream";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_CSS = "text/css";
    public static final String MIME_ZIP = "application/zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_server_activity);

        ipport = findViewById(R.id.textView_ipport_getserver);
        try {
            server = new MyHTTPD();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Banner errors are caught here so an ad problem does not stop the screen from opening.
        try {
            loadBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void loadBanner() {

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Back finishes this screen and explicitly opens TransferOptionActivity with the reverse
        // slide animation.
        Intent i = new Intent(GetServerActivity.this, TransferOptionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
        // While Wi-Fi is off, no server is started and the text asks the user to turn it on; the
        // check repeats on every resume.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if (wm.isWifiEnabled()) {

            int ip = wm.getConnectionInfo().getIpAddress();

            String ipString = String.format(
                    "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));

            ipport.setText("http://" + ipString + ":" + PORT);

            try {
                // A server still running from an earlier resume keeps serving, so onDestroy
                // stops it.
                if (server == null || !server.isAlive()) {
                    server = new MyHTTPD();
                    // Only this server gets ExampleManagerFactory, and it is set before start().
                    server.setTempFileManagerFactory(new ExampleManagerFactory());
                    server.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            ipport.setText("Please Turn on Wi-Fi");

        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();

        if (server != null)
            server.stop();
    }

    private static class MyHTTPD extends NanoHTTPD {
        MyHTTPD() {

            super(PORT);
        }

        @Override
        public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
                              Map<String, String> files) {
            // The upload path runs only when both maps are non-empty; a request where either map
            // is empty is handled as a file fetch below.
            if (parms.size() != 0 && files.size() != 0) {

                InputStream in = null;
                boolean failed = false;

                // Each files entry gives a readable path under a key, and the stored name is the
                // form value under that same key, so the two maps must share keys. One failed copy
                // marks the whole request as failed, but the loop still tries the remaining
                // entries.
                for (Map.Entry<String, String> entry : files.entrySet()) {
                    System.out.println("kkkkkkkkkkkkkkkkk " + entry.getKey() + "vvvvvvv " + entry.getValue());
                    if (entry.getKey() != null && entry.getValue() != null) {
                        try {
                            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/WiFi File Transfer/Transferred Files");
                            String path = dir.getPath() + "/" + parms.get(entry.getKey());
                            // A name that resolves outside the target folder, such as "../x", is
                            // skipped silently and does not count as a failure.
                            if (!isInside(dir, new File(path))) {
                                continue;
                            }

                            in = new FileInputStream(entry.getValue());

                            OutputStream out = new FileOutputStream(path);
                            // Copies in 100 KB chunks until read returns -1.
                            byte buf[] = new byte[1024 * 100];
                            int len;
                            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
                            in.close();

                            out.flush();
                            out.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                            failed = true;
                        }
                    }
                }

                if (failed)
                    return new Response(Response.Status.INTERNAL_ERROR, MIME_HTML, "<SCRIPT language=\"javascript\">alert(\"File Upload Failed.\");window.location='index.html';</SCRIPT>");
                return new Response(Response.Status.OK, MIME_HTML, "<SCRIPT language=\"javascript\">alert(\"File Upload Sucessfully.\\nFile Stored on WiFi File Transfer/Transferred Files Folder in Sdcard.\");window.location='index.html';</SCRIPT>");
            }

            // Every request that is not an upload is served from this folder.
            File webFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/WiFi File Transfer/Web/MobileDownload");
            FileInputStream fIn = null;

            System.out.println("UUUUUUUUTOROROo" + uri);
            if (uri != null) {

                try {
                    // The type is chosen by the first extension the URI contains, checked in the
                    // order js, css, png, zip, html, so "/a.js.html" is sent as JavaScript. A URI
                    // with none of these, or one that fails to open, falls through to index.html.
                    if (uri.contains(".js")) {
                        // substring(1) drops the leading "/". openInside keeps the path under
                        // webFolder.
                        fIn = openInside(webFolder, uri.substring(1));
                        return new Response(Response.Status.OK, MIME_JS, fIn);

                    } else if (uri.contains(".css")) {
                        fIn = openInside(webFolder, uri.substring(1));
                        return new Response(Response.Status.OK, MIME_CSS, fIn);

                    } else if (uri.contains(".png")) {
                        fIn = openInside(webFolder, uri.substring(1));
                        return new Response(Response.Status.OK, MIME_PNG, fIn);

                    } else if (uri.contains(".zip")) {
                        fIn = openInside(webFolder, uri.substring(1));
                        return new Response(Response.Status.OK, MIME_ZIP, fIn);

                    } else if (uri.contains(".html")) {
                        fIn = openInside(webFolder, uri.substring(1));
                        return new Response(Response.Status.OK, MIME_HTML, fIn);

                    }

                } catch (IOException ioe) {
                    Log.d("TAG", "Error opening file" + uri.substring(1));
                    ioe.printStackTrace();
                }
            }

            // This is the answer for unmatched URIs and open errors; if index.html cannot be
            // opened either, fIn stays null.
            try {
                fIn = new FileInputStream(webFolder + "/index.html");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            System.out.println("ffffffffiileedssddsdsd" + files.size() + files.get("files[0]") + " " + parms.get("files[0]") + " " + headers.get("files[0]"));
            return new Response(Response.Status.OK, MIME_HTML, fIn);
        }

        /**
         * Compares canonical paths, which resolve ".." and symbolic links, and requires the base
         * plus a separator as the prefix; this rejects the base itself and siblings such as
         * "Transferred Files2".
         */
        private static boolean isInside(File base, File target) throws IOException {
            return target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
        }

        /**
         * Opens name relative to base and throws FileNotFoundException for anything that resolves
         * outside it, so serve falls back to index.html.
         */
        private static FileInputStream openInside(File base, String name) throws IOException {
            File target = new File(base, name);
            if (!isInside(base, target)) {
                throw new FileNotFoundException(name);
            }
            return new FileInputStream(target);
        }
    }


    /**
     * Keeps each temp file it creates so that clear can delete them all.
     */
    private static class ExampleManager implements NanoHTTPD.TempFileManager {

        private final String tmpdir;

        private final List<NanoHTTPD.TempFile> tempFiles;

        public ExampleManager() {
            // Temp files are placed in the directory named by the java.io.tmpdir property.
            this.tmpdir = System.getProperty("java.io.tmpdir");
            this.tempFiles = new ArrayList<NanoHTTPD.TempFile>();
        }

        @Override
        public void clear() {
            // A deletion error is ignored per file so the loop goes on with the rest, and the list
            // is emptied afterwards either way.
            if (!this.tempFiles.isEmpty()) {
                System.out.println("Cleaning up:");
            }
            for (NanoHTTPD.TempFile file : this.tempFiles) {
                try {
                    System.out.println("   " + file.getName());
                    file.delete();
                } catch (Exception ignored) {
                }
            }
            this.tempFiles.clear();
        }

        @Override
        public NanoHTTPD.TempFile createTempFile() throws Exception {
            NanoHTTPD.DefaultTempFile tempFile = new NanoHTTPD.DefaultTempFile(this.tmpdir);
            this.tempFiles.add(tempFile);
            System.out.println("Created tempFile: " + tempFile.getName());
            return tempFile;
        }
    }

    /**
     * Builds a fresh ExampleManager on each create call, so each manager's list holds only the
     * files it created.
     */
    private static class ExampleManagerFactory implements NanoHTTPD.TempFileManagerFactory {

        @Override
        public NanoHTTPD.TempFileManager create() {
            return new ExampleManager();
        }
    }
}
