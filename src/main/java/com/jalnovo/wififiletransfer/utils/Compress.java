/*
 * Collects files, then zips them on a background thread and reports percent done to a bar and a
 * label on the main thread. When the task ends it finishes the given context, which must be an
 * Activity, and starts SendServer. All files must be added before zipIt, since the task reads the
 * same list while it runs.
 */
package com.jalnovo.wififiletransfer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.activity.SendServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the files handed to addOneFileList into one zip, each under its own name, off the main
 * thread, with the progress shown in the bar and the text. Then it opens SendServer, which serves
 * the zip's folder, and finishes the screen that it was given.
 */
public class Compress {

    Context context;
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Kept in the order added, which sets both the entry order and the progress steps.
     */
    ArrayList<File> files = new ArrayList<File>();

    public Compress(Context context, ProgressBar progressBar, TextView progressText) {
        this.context = context;
        this.progressBar = progressBar;
        this.progressText = progressText;
    }

    public void addOneFileList(File file) {
        files.add(file);
    }

    public void zipIt(String zipPath) {
        new ZipTask().execute(zipPath);
    }

    class ZipTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // One 100 KB buffer is reused for every file.
            byte buf[] = new byte[1024 * 100];
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(params[0]))) {
                for (int i = 0; i < files.size(); i++) {
                    // Only the file's own name becomes the entry name, so folders are flattened in
                    // the zip.
                    zip.putNextEntry(new ZipEntry(files.get(i).getName()));
                    try (InputStream in = new FileInputStream(files.get(i))) {
                        int len;
                        while ((len = in.read(buf)) != -1) zip.write(buf, 0, len);
                    }
                    zip.closeEntry();
                    // Integer percent after each entry: with three files it goes 100/3=33,
                    // 200/3=66, 300/3=100, so the last file always reports exactly 100.
                    publishProgress((i + 1) * 100 / files.size());
                }
            } catch (IOException e) {
                // Any IOException ends the loop; try-with-resources still closes the zip stream
                // and onPostExecute still runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            progressText.setText(values[0] + " %");
        }

        @Override
        protected void onPostExecute(Void result) {
            // The cast holds only when the constructor was given an Activity as its context.
            Activity activity = (Activity) context;
            // Finishing before the start keeps this screen off the back stack.
            activity.finish();
            activity.startActivity(new Intent(activity, SendServer.class));
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }
}
