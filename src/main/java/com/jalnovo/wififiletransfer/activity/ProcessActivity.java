/*
 * Reads every chosen path from Constant's four static selection lists, clearing each list right
 * after reading it. It then zips the files into Downloads/WiFi File
 * Transfer/Web/MobileUpload/wirelessfiletransfer.zip through Compress, which is given the progress
 * bar and text. SendServer serves files from that same folder.
 */
package com.jalnovo.wififiletransfer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Compress;
import com.jalnovo.wififiletransfer.utils.Constant;
import com.jalnovo.wififiletransfer.widget.Titanic;
import com.jalnovo.wififiletransfer.widget.TitanicTextView;
import com.jalnovo.wififiletransfer.widget.Typefaces;

import java.io.File;

public class ProcessActivity extends Activity {

	ProgressBar progressBar;
	TextView progresstext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_process);

		progressBar = findViewById(R.id.progressBar_process);
		progresstext = findViewById(R.id.textView_process);
		TitanicTextView tv = findViewById(R.id.my_text_view);

		// set fancy typeface
		tv.setTypeface(Typefaces.get(this, "Satisfy-Regular.ttf"));

		// start animation
		new Titanic().start(tv);

		// count totals the paths across all four lists. selectedPaths is only logged, as a list
		// joined with a trailing "|", for example "/a.jpg|/b.mp4|".
		int count = 0;
		Compress compress = new Compress(ProcessActivity.this, progressBar, progresstext);
		String selectedPaths = "";

		for (int i = 0; i < Constant.selectedImages.size(); i++) {
			++count;
			selectedPaths = selectedPaths + Constant.selectedImages.get(i) + "|";

			compress.addOneFileList(new File(Constant.selectedImages.get(i)));
		}
		// Clearing each list here means a later visit starts with no leftover selection.
		Constant.selectedImages.clear();

		for (int i = 0; i < Constant.selectedVideos.size(); i++) {
			++count;
			selectedPaths = selectedPaths + Constant.selectedVideos.get(i) + "|";

			compress.addOneFileList(new File(Constant.selectedVideos.get(i)));
		}
		Constant.selectedVideos.clear();

		for (int i = 0; i < Constant.selectedAll.size(); i++) {
			++count;
			selectedPaths = selectedPaths + Constant.selectedAll.get(i) + "|";

			compress.addOneFileList(new File(Constant.selectedAll.get(i)));
		}
		Constant.selectedAll.clear();

		for (int i = 0; i < Constant.selectedAudios.size(); i++) {
			++count;
			selectedPaths = selectedPaths + Constant.selectedAudios.get(i) + "|";

			compress.addOneFileList(new File(Constant.selectedAudios.get(i)));
		}
		Constant.selectedAudios.clear();

		if (count == 0) {
			Toast.makeText(getApplicationContext(), "Please select at least one image", Toast.LENGTH_LONG).show();

		} else {
			Log.d("Selected Items", selectedPaths);

			File outputFolder = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
							+ "/WiFi File Transfer/Web/MobileUpload");
			boolean status = false;
			// mkdir creates only the last folder, so it succeeds only if WiFi File Transfer/Web
			// already exists; when it fails, no zip is written.
			if (!outputFolder.exists()) {
				status = outputFolder.mkdir();
			} else {
				status = true;
			}

			if (status) {

				compress.zipIt(outputFolder + "/wirelessfiletransfer.zip");
				System.out.println(
						"vvvvvvvv" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
								.getPath());

			}
		}
	}

	/**
	 * Back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
