/*
 * Serves files from Downloads/WiFi File Transfer/Web/MobileUpload over HTTP on port 8000, so a
 * browser on the same Wi-Fi network can fetch them, including the zip that ProcessActivity writes
 * there. The server starts in onResume when Wi-Fi is on and is stopped in onDestroy. Unlike
 * GetServerActivity, it has no upload path. Every request is answered with a file from that folder
 * or with its index.html.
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
import java.io.IOException;
import java.util.Map;

public class SendServer extends Activity {

	private static final int PORT = 8000;
	TextView ipport;
	AdView mAdView;

	/**
	 * Built unstarted in onCreate; onResume starts a new one when none is alive.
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_server);

		ipport = findViewById(R.id.textView_ipport_sendserver);

		try {
			server = new MyHTTPD();
		} catch (Exception e) {
			e.printStackTrace();
		}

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

	/**
	 * Back finishes this screen and explicitly opens WelcomeActivity with the reverse slide
	 * animation.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Intent i = new Intent(SendServer.this, WelcomeActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mAdView != null) {
			mAdView.resume();
		}
		// No server is started while Wi-Fi is off. The check repeats on each resume, so turning
		// Wi-Fi on and coming back starts the server.
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		if (wm.isWifiEnabled()) {

			int ip = wm.getConnectionInfo().getIpAddress();

			String ipString = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
					(ip >> 24 & 0xff));

			ipport.setText("http://" + ipString + ":" + PORT);
			try {
				// A server still running from an earlier resume keeps serving, so onDestroy stops it.
				if (server == null || !server.isAlive()) {
					server = new MyHTTPD();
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
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		// The server is not stopped in onPause, so it keeps serving until this activity is
		// destroyed.
		super.onDestroy();

		if (server != null)
			server.stop();
	}

	private static class MyHTTPD extends NanoHTTPD {

		public MyHTTPD() {
			super(PORT);
		}

		@Override
		public Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms,
				Map<String, String> files) {

			// Every response reads from this folder, the same one ProcessActivity zips into.
			File webFolder = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
							+ "/WiFi File Transfer/Web/MobileUpload");
			System.out.println("UUUUUUUUTOROROo" + uri);
			FileInputStream fIn = null;

			if (uri != null) {

				try {
					// The first extension found anywhere in the URI picks the type, checked in the
					// order js, css, png, zip, html, so "/files.zip" goes out as application/zip.
					// substring(1) drops the leading "/" before the path is resolved under
					// webFolder.
					if (uri.contains(".js")) {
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
			// This is also the answer for any URI without one of the five extensions, such as "/".
			try {
				fIn = new FileInputStream(webFolder + "/index.html");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			return new Response(Response.Status.OK, MIME_HTML, fIn);
		}

		/**
		 * Resolves name against base and checks that the canonical path starts with the base plus
		 * a separator. Names such as "../x.txt", or the folder itself, throw FileNotFoundException
		 * instead of being opened.
		 */
		private static FileInputStream openInside(File base, String name) throws IOException {
			File target = new File(base, name);
			if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
				throw new FileNotFoundException(name);
			}
			return new FileInputStream(target);
		}
	}

}
