/*
 * Lists documents from the media store whose MIME type matches the doc, pdf or txt extension, and
 * lets the user tick them into the shared Constant.selectedAll list. onCreateView starts
 * GetAllData, which fills arrPath_all in the background, sets CustomGridAdapter on the list and
 * dismisses the loading dialog. Rows are reused through ViewHolder and show a fixed document icon,
 * the file name and its size. Queries and inflation use the static Constant.context, which
 * newInstance sets.
 */
package com.jalnovo.wififiletransfer.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Constant;
import com.jalnovo.wififiletransfer.widget.TransparentProgressDialog;

import java.io.File;
import java.text.DecimalFormat;

public class SelectDocumentsFragment extends Fragment {

	ListView listView;
	CustomGridAdapter customGridAdapter;
	Cursor filecursor;
	/**
	 * Stays null until GetAllData runs, so the adapter must not be created before then.
	 */
	String arrPath_all[] = null;
	Context context;
	private int count;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_select_all,
				container, false);
		listView = rootView.findViewById(R.id.PhoneImageGrid_all);
		context = Constant.context;

		new GetAllData().execute();

		return rootView;
	}

	public static SelectDocumentsFragment newInstance(Context _context) {
		SelectDocumentsFragment fragment = new SelectDocumentsFragment();
		// Stored statically, so every fragment reading Constant.context sees the context from the
		// latest call.
		Constant.context = _context;
		Bundle args = new Bundle();
		args.putString("msg", "text");
		fragment.setArguments(args);
		return fragment;
	}

	
	/**
	 * A view holder for list items.
	 */
	static class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		TextView textView;
		TextView textSize;
		/**
		 * Set to the row's position on each bind.
		 */
		int id;

	}

	public class CustomGridAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public CustomGridAdapter() {
			// Uses the shared context from Constant rather than the fragment's activity.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrPath_all.length;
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

			View row = null;

			final ViewHolder holder;
			// A recycled row already holds its views in its tag, so findViewById runs only for new
			// rows.
			if (convertView == null) {
				holder = new ViewHolder();
				row = mInflater.inflate(R.layout.document_item, null);
				holder.imageview = row
						.findViewById(R.id.thumbImage);
				holder.checkbox = row
						.findViewById(R.id.itemCheckBox);
				holder.textView = row
						.findViewById(R.id.textView_name_thumb);
				holder.textSize = row.findViewById(R.id.textSize);

				row.setTag(holder);

			} else {
				row = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			holder.checkbox.setId(position);
			holder.textView.setId(position);

			// Replaced on every bind so a recycled checkbox writes the current position's path. It
			// is attached before the sync below, so that sync fires it, and the contains checks
			// make those calls change nothing.
			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!Constant.selectedAll
										.contains(arrPath_all[position])) {
									Constant.selectedAll
											.add(arrPath_all[position]);
								}

							} else {
								if (Constant.selectedAll
										.contains(arrPath_all[position])) {
									Constant.selectedAll
											.remove(arrPath_all[position]);
								}

							}
							System.out.println("checkboxxxxx size"
									+ Constant.selectedAll.size());
						}
					});

			holder.imageview.setId(position);

			// Every row gets the same icon; it is decoded again on each bind.
			holder.imageview.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.document_icon));

			// Shows the text after the last slash, e.g. "/docs/a.pdf" gives "a.pdf".
			holder.textView.setText(arrPath_all[position].substring(
					arrPath_all[position].lastIndexOf("/") + 1));
			holder.id = position;

			File document_file = new File(arrPath_all[position]);
			// 1 megaByte = 1024*1024 Byte = 1048576
			float megabyte = ((document_file.length())) / ((float) (1048576));
			// At most two decimals, e.g. 524288 bytes / 1048576 = 0.5, shown as "0.5 MB".
			DecimalFormat df = new DecimalFormat("#.##");
			String strSize = df.format(megabyte) + " MB";

			holder.textSize.setText(strSize);

			// A recycled row may still carry the previous position's tick, so the state is reset
			// from the shared list.
			if (Constant.selectedAll.contains(arrPath_all[position])) {
				if (!holder.checkbox.isChecked()) {
					System.out.println(arrPath_all[position] + " sdfdsf");
					holder.checkbox.setChecked(true);
				}
			} else {
				holder.checkbox.setChecked(false);
			}

			// A tap anywhere on the row flips the checkbox, which runs the listener above and
			// updates selectedAll.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (holder.checkbox.isChecked()) {
						holder.checkbox.setChecked(false);
					} else {
						holder.checkbox.setChecked(true);
					}
				}
			});

			return row;
		}
	}

	class GetAllData extends AsyncTask<String, Void, Bitmap> {

		TransparentProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new TransparentProgressDialog(getActivity(),
					R.drawable.loading);
			progressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			try {
				// The MIME types are looked up from the extensions at run time instead of being
				// written as fixed strings.
				String file_ext1 = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension("doc");
				String file_ext2 = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension("pdf");
				String file_ext3 = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension("txt");

				String[] selectionArgs = new String[] {  file_ext1, file_ext2, file_ext3};
				// A null projection returns all columns; the selection matches any of the three
				// types, and the DATA column gives each path.
				filecursor = ((Activity)context).managedQuery(
						MediaStore.Files.getContentUri("external"),
						null,
				        "mime_type=? OR mime_type=?  OR mime_type=?",
				          selectionArgs, null);
				count = filecursor.getCount();
				arrPath_all = new String[count];
				for (int i = 0; i < count; i++) {
					System.gc();
					filecursor.moveToPosition(i);
					int dataColumnIndex = filecursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					arrPath_all[i] = filecursor.getString(dataColumnIndex);
					System.out.println("Counttttt" + count);

				}

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure, partial results are dropped for an empty array, so the list
				// shows no rows instead of reading null.
				arrPath_all = new String[0];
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
			// Created only after arrPath_all is set, which getCount needs.
			customGridAdapter = new CustomGridAdapter();
			listView.setAdapter(customGridAdapter);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
