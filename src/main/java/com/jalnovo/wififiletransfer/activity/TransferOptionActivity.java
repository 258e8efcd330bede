package com.jalnovo.wififiletransfer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.jalnovo.wififiletransfer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Send opens SelectItemsActivity and Receive opens GetServerActivity. Before either, the web pages
 * that the two servers serve and the folder that uploads go to are put in place under Downloads.
 */
public class TransferOptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transfer_option);

        File appFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/WiFi File Transfer");
        new File(appFolder, "Transferred Files").mkdirs();
        copyAsset("Web/MobileDownload/index.html", appFolder);
        copyAsset("Web/MobileUpload/index.html", appFolder);

        // SelectItemsActivity's Back comes back to this screen, so it stays open.
        findViewById(R.id.sendBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferOptionActivity.this, SelectItemsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        // GetServerActivity's Back opens this screen anew, so it closes.
        findViewById(R.id.receiveBtn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(TransferOptionActivity.this, GetServerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    /**
     * Copies the asset to the same path under folder, unless it is there already.
     */
    void copyAsset(String name, File folder) {
        File target = new File(folder, name);
        if (target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        try {
            InputStream in = getAssets().open(name);
            OutputStream out = new FileOutputStream(target);
            byte buf[] = new byte[1024 * 100];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
