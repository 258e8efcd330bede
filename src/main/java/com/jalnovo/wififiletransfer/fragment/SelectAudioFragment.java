/*
 * Lists the device's audio files from the media store in a ListView, lets the user tick files into
 * the shared Constant.selectedAudios list, and opens a tapped file in an outside player.
 * onCreateView starts GetAudioData, which fills the index-aligned arrays arrPath_audio and ids in
 * the background and only then installs CustomGridAdapter, whose getCount reads arrPath_audio.
 * Each row starts its own SelectAudioData task, which loads album art through getAlbumart using
 * that row's album id. Queries use the static Constant.context, which newInstance sets.
 */
package com.jalnovo.wififiletransfer.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Constant;
import com.jalnovo.wififiletransfer.widget.TransparentProgressDialog;

import java.io.File;
import java.text.DecimalFormat;

public class SelectAudioFragment extends Fragment {

	ListView listView;
	CustomGridAdapter customGridAdapter;
	Cursor audiocursor;
	/**
	 * Paths of the listed files, one per row, at the same index as ids; stays null until
	 * GetAudioData runs.
	 */
	String arrPath_audio[] = null;
	Context context;
	private int count;
	/**
	 * Album id of each row, not its media id; it is the key getAlbumart uses to find artwork.
	 */
	private int ids[];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activity_select_audio,
				container, false);
		listView = rootView.findViewById(R.id.PhoneImageGrid_audio);
		// GetAudioData later casts this context to Activity to run its query.
		context=Constant.context;
		// The query runs off the main thread, so the list stays empty until onPostExecute sets the
		// adapter.
		new GetAudioData().execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// getItem and getItemId return the position, so the position indexes arrPath_audio
				// directly.
				playAudio(position);
			}
		});
		return rootView;
	}

	/**
	 * The path's extension picks the viewer. Video paths go through Uri.parse, audio paths become
	 * content Uris of the FileProvider, and any other or unknown type does nothing.
	 */
	public void playAudio(int position) {

		String mimeType = getMimeType(arrPath_audio[position]);
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		// Lets the chosen app read the FileProvider content Uri built for audio files.
		myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (mimeType != null) {

			if (mimeType.contains("video")) {
				myIntent.setDataAndType(Uri.parse(arrPath_audio[position]),
						"video/*");
				startActivity(Intent.createChooser(myIntent,
						"Complete action using"));
			} else if (mimeType.contains("audio")) {
				// The FileProvider authority is the package name; getUriForFile throws
				// IllegalArgumentException for a path outside the roots that provider declares.
				myIntent.setDataAndType(
						FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(),
								new File(arrPath_audio[position])),
						"audio/*");
				startActivity(Intent.createChooser(myIntent,
						"Complete action using"));
			}
		}
	}

	/**
	 * Returns the MIME type for the extension of the given path.
	 */
	public static String getMimeType(String url) {
		// Only the text from the last dot is passed, e.g. "/music/a.mp3" gives ".mp3" and then
		// "mp3". A path with no dot is passed whole, gives no extension and so a null type.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url.substring(Math.max(url.lastIndexOf("."), 0)));
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	public static SelectAudioFragment newInstance(Context _context) {
		SelectAudioFragment fragment = new SelectAudioFragment();
		// Stored statically, so every fragment that reads Constant.context sees the context from
		// the latest newInstance call.
		Constant.context=_context;
		Bundle args = new Bundle();
		args.putString("msg", "text");
		fragment.setArguments(args);
		return fragment;
	}

	public class CustomGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Once GetAudioData has failed, this is the empty array it set, so the list shows no
			// rows.
			return arrPath_audio.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored, so each call also
			// starts a new album-art task.
			View row = LayoutInflater.from(getActivity()).inflate(
					R.layout.audio_item, null);

			final ImageView imageView = row
					.findViewById(R.id.thumbImage);
			final CheckBox audioCheckbox = row
					.findViewById(R.id.itemCheckBox);
			TextView textView_name = row
					.findViewById(R.id.textView_name_thumb);
			TextView textSize = row.findViewById(R.id.textSize);

			audioCheckbox.setId(position);
			imageView.setId(position);
			textView_name.setId(position);

			// The listener is attached before the checkbox is synced below, so that sync also
			// fires it; the contains checks keep the shared list free of duplicates when it does.
			audioCheckbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								if (!Constant.selectedAudios
										.contains(arrPath_audio[position])) {
									Constant.selectedAudios
											.add(arrPath_audio[position]);
								}
							} else {
								if (Constant.selectedAudios
										.contains(arrPath_audio[position])) {
									Constant.selectedAudios
											.remove(arrPath_audio[position]);
								}
							}
							System.out.println("checkboxxxxx size"
									+ Constant.selectedAudios.size());
						}
					});

			try {

				// Art arrives later through SelectAudioData.onPostExecute; any Throwable is caught
				// so a failed start still lets the row get its name and size.
				setAudios(imageView, ids[position]);

			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			System.out.println("Audio==="+arrPath_audio[position]);
			// Shows the text after the last slash, e.g. "/music/a.mp3" gives "a.mp3"; with no
			// slash lastIndexOf gives -1 and the whole path is shown.
			textView_name.setText(arrPath_audio[position].substring(arrPath_audio[position].lastIndexOf("/")+1));

			File audio_file = new File(arrPath_audio[position]);
			// 1 megaByte = 1024*1024 Byte = 1048576
			float megabyte = ((audio_file.length())) / ((float) (1048576));
			// At most two decimals, e.g. 3670016 bytes / 1048576 = 3.5, shown as "3.5 MB".
			DecimalFormat df = new DecimalFormat("#.##");
			String strSize = df.format(megabyte) + " MB";

			textSize.setText(strSize);

			// Restores the tick from the shared list, since every row here is built fresh.
			if (Constant.selectedAudios.contains(arrPath_audio[position])) {
				if (!audioCheckbox.isChecked()) {
					audioCheckbox.setChecked(true);
				}
			} else {
				audioCheckbox.setChecked(false);
			}

			return row;
		}
	}

	/**
	 * Static and replaced on every setAudios call, so it holds only the latest row task.
	 */
	static SelectAudioData selectAudioData;

	public void setAudios(final ImageView imageView, final int id) {
		selectAudioData = new SelectAudioData(imageView, id);
		selectAudioData.execute();	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the latest task can be cancelled here; cancelTask makes getAlbumart return null for
		// the other tasks still running on this fragment.
		if (selectAudioData != null
				&& selectAudioData.getStatus() == AsyncTask.Status.RUNNING) {
			selectAudioData.cancel(true);
			cancelTask=true;
		}

	}

	boolean cancelTask=false;
	public Bitmap getAlbumart(int id) {

		Bitmap bm = null;
		if(cancelTask)
		{
			return null ;
		}
		try {
			final Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri uri = ContentUris.withAppendedId(sArtworkUri, id);

			ParcelFileDescriptor pfd = context.getContentResolver()
					.openFileDescriptor(uri, "r");

			if (pfd != null) {
				bm = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
				pfd.close();
				System.out.println("ifffffff");
			} else {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.audio_icon);
				System.out.println("elseeeee");
			}
		} catch (Exception e) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.audio_icon);
			System.out.println("catchhhh");
		}

		return bm;
	}

	/**
	 * One task per row; the bitmap, which may be null, is set on the main thread in onPostExecute.
	 */
	class SelectAudioData extends AsyncTask<String, Void, Bitmap> {

		ImageView imageView;
		int id;

		SelectAudioData(ImageView imageView, int id) {
			this.imageView = imageView;
			this.id = id;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			if (isCancelled()) {
				return null;
			}
			return getAlbumart(id);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			imageView.setImageBitmap(result);

		}
	}

	class GetAudioData extends AsyncTask<String, Void, Bitmap> {

		TransparentProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the main thread before the query and dismissed in onPostExecute.
			progressDialog = new TransparentProgressDialog(getActivity(),
					R.drawable.loading);
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				String[] projection = { MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.ALBUM_ID };
				// No selection, so every external audio row is returned, ordered by _ID; only the
				// DATA, _ID and ALBUM_ID columns are fetched.
				audiocursor = ((Activity)context).managedQuery(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projection, null, null,
						MediaStore.Audio.AudioColumns._ID);

				int album_index = audiocursor
						.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
				count = audiocursor.getCount();
				// Both arrays are sized from the cursor count, so row i of the cursor fills index
				// i of each.
				arrPath_audio = new String[count];
				ids = new int[count];

				for (int i = 0; i < count; i++) {
					System.gc();
					audiocursor.moveToPosition(i);
					ids[i] = audiocursor.getInt(album_index);

					int dataColumnIndex = audiocursor
							.getColumnIndex(MediaStore.Audio.Media.DATA);
					arrPath_audio[i] = audiocursor.getString(dataColumnIndex);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure, partial results are dropped for an empty array, so getCount
				// returns 0 instead of reading null.
				arrPath_audio = new String[0];
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Created only after arrPath_audio is set, which getCount needs.
			customGridAdapter = new CustomGridAdapter();

			listView.setAdapter(customGridAdapter);

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
