/*
 * Lists the device's videos with a thumbnail, file name and size. The user can tick videos into
 * the shared Constant.selectedVideos path list, or tap one to open it in another app. onCreateView
 * starts GetVideoData, which shows a progress dialog, reads every video's path and _ID into two
 * parallel arrays in the background, then installs the list adapter. Each bound row starts a
 * SelectVideoData task for its micro thumbnail. Tapping a row calls playVideo, which passes the
 * file through FileProvider to a chooser. newInstance must be called first with an Activity, since
 * onCreateView reads Constant.context and the query casts it to one.
 */
package com.jalnovo.wififiletransfer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class SelectVideoFragment extends Fragment {

    Cursor videocursor;
    Context context;

    ListView listView;

    /**
     * Paths from the DATA column, index-aligned with ids. Stays null until GetVideoData has run,
     * so nothing may read it before the adapter is installed.
     */
    String[] arrPath_video = null;

    private int count;
    /**
     * MediaStore _ID of each video, in cursor order. For example, rows with _IDs 7 and 9 give ids
     * {7, 9}, and row 1's thumbnail is loaded for id 9.
     */
    private int[] ids;


    public SelectVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_select_video, container, false);

        listView = v.findViewById(R.id.PhoneImageGrid_video);

        // Set by newInstance. GetVideoData casts it to Activity for managedQuery, so it must be
        // one.
        context = Constant.context;

        new GetVideoData().execute();


        // The row position indexes the same arrays the adapter binds from, so the tapped row opens
        // its own path.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                playVideo(i);
            }
        });

        return v;

    }

    public void playVideo(int position) {
        String path = arrPath_video[position];

        String mimeType = getMimeType(arrPath_video[position]);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        // The chosen app may read the content URI only with this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (mimeType != null) {

            if (mimeType.contains("video")) {
                // The package name is used as the FileProvider authority, so a provider with that
                // authority, whose paths cover the file, must be declared for getUriForFile to
                // return a URI.
                intent.setDataAndType(FileProvider.getUriForFile(this.getActivity(),
                        this.getActivity().getPackageName(),
                        new File(path)), "video/*");
                // The chooser asks the user to pick a player each time instead of using a default
                // app.
                startActivity(Intent.createChooser(intent, "Complete action using"));
            } else if (mimeType.contains("audio")) {
                intent.setDataAndType(FileProvider.getUriForFile(this.getActivity(),
                        this.getActivity().getPackageName(),
                        new File(path)), "audio/*");
                startActivity(Intent.createChooser(intent, "Complete action using"));
            }
        }
    }

    /**
     * The extension is taken after the last dot, e.g. "/sdcard/Movies/clip.mp4" gives ".mp4", then
     * "mp4", then "video/mp4". A path without a dot is passed whole, gives no extension and so a
     * null type.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url.substring(
                Math.max(url.lastIndexOf("."), 0)));
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static SelectVideoFragment newInstance(Context context) {
        SelectVideoFragment fragment = new SelectVideoFragment();
        Constant.context = context;
        Bundle args = new Bundle();
        args.putString("msg", "text");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts one thumbnail task per call and keeps only the newest in the static selectVideoData,
     * which is the only task onDestroy can cancel.
     */
    public void setVideos(ImageView imageView, int id) {

        selectVideoData = new SelectVideoData(imageView, id);
        selectVideoData.execute();
    }

    CustomGridAdapter customGridAdapter;

    public class CustomGridAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        CustomGridAdapter() {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Zero after a failed query, because the error path stores an empty array.
            return arrPath_video.length;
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

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.video_item, null);
                holder.imageview = convertView
                        .findViewById(R.id.thumbImage);

                holder.checkbox = convertView
                        .findViewById(R.id.itemCheckBox);

                holder.textView = convertView
                        .findViewById(R.id.textView_name_thumb);

                holder.textSize = convertView
                        .findViewById(R.id.textSize);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.checkbox.setId(position);
            holder.imageview.setId(position);
            holder.textView.setId(position);

            // Reattached on every bind so a recycled checkbox updates the path of the current
            // position. The contains checks keep the shared list free of duplicates.
            holder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {

                                if (!Constant.selectedVideos.contains(arrPath_video[position])) {
                                    Constant.selectedVideos.add(arrPath_video[position]);
                                }
                            } else {
                                if (Constant.selectedVideos.contains(arrPath_video[position])) {
                                    Constant.selectedVideos.remove(arrPath_video[position]);
                                }
                            }

                            System.out.println("checkboxxxxx size" + Constant.selectedVideos.size());

                        }
                    });

            // Loads the thumbnail asynchronously; the bitmap is set when the task finishes.
            try {
                setVideos(holder.imageview, ids[position]);

            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // Shows only the part after the last slash, so "/sdcard/Movies/clip.mp4" becomes
            // "clip.mp4". A path with no slash gives index -1 + 1 = 0 and is shown whole.
            holder.textView.setText(arrPath_video[position].substring(arrPath_video[position].lastIndexOf("/") + 1));
            holder.id = position;
            File f = new File(arrPath_video[position]);
            // Converts bytes to megabytes. For example, 3,000,000 bytes gives about 2.861, which
            // "#.##" formats as "2.86 MB", and 1,572,864 bytes gives "1.5 MB". A missing file has
            // length 0 and shows "0 MB".
            float fileSizeFloat = f.length() / (1024f * 1024f);
            DecimalFormat df = new DecimalFormat("#.##");
            holder.textSize.setText(df.format(fileSizeFloat) + " MB");

            // Rebuilds the checkbox from the shared list. These setChecked calls run through the
            // listener above but only set a state the list already holds, so its contents do not
            // change.
            if (Constant.selectedVideos.contains(arrPath_video[position])) {

                if (!holder.checkbox.isChecked()) {
                    System.out.println(arrPath_video[position] + " sdfdsf");
                    holder.checkbox.setChecked(true);
                }

            } else {
                holder.checkbox.setChecked(false);
            }


            // No click handler is set on the row itself; row taps go to the list's item listener
            // set in onCreateView.
            return convertView;
        }

    }

    static class ViewHolder {
        CheckBox checkbox;
        TextView textView, textSize;
        ImageView imageview;

        int id;
    }

    /**
     * Static, so it is shared across instances and refers only to the last task started.
     */
    static SelectVideoData selectVideoData = null;

    class SelectVideoData extends AsyncTask<String, Void, android.graphics.Bitmap> {

        ImageView imageView;
        int id;

        public SelectVideoData(ImageView imv, int id) {
            this.imageView = imv;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected android.graphics.Bitmap doInBackground(String... params) {
            // Returns early if cancelled before work begins; a cancelled task reports to
            // onCancelled, not onPostExecute.
            if (isCancelled()) {
                return null;
            } else {
                // Asks the media store for the smallest thumbnail of the video with this _ID.
                return MediaStore.Video.Thumbnails.getThumbnail(
                        context.getApplicationContext().getContentResolver(),
                        id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            }
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(android.graphics.Bitmap result) {
            super.onPostExecute(result);

            // Runs on the UI thread; a null bitmap leaves the row without an image.
            imageView.setImageBitmap(result);
        }
    }


    class GetVideoData extends AsyncTask<String, Void, android.graphics.Bitmap> {

        TransparentProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the background query and dismissed once the adapter is
            // set.
            pd = new TransparentProgressDialog(getActivity(),
                    R.drawable.loading);
            pd.show();

        }

        @Override
        protected android.graphics.Bitmap doInBackground(String... params) {

            try {
                String[] projection = {MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media._ID};

                // Reads every video with no filter, ordered by ascending _ID, which fixes the row
                // order.
                videocursor = ((Activity) context)
                        .managedQuery(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, // Use
                                // the
                                // provider
                                // URI.
                                projection, // Choose the columns to return.
                                null, // No 'where' clause is used, so no
                                // "where" columns are needed.
                                null, // Since there are no where columns, no
                                // where arguments are needed.
                                MediaStore.Video.Media._ID);

                int video_column_index = videocursor.getColumnIndex(MediaStore.Video.Media._ID);
                count = videocursor.getCount();

                arrPath_video = new String[count];
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    System.gc();
                    videocursor.moveToPosition(i);
                    ids[i] = videocursor.getInt(video_column_index);
                    int dataColumnIndex = videocursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    arrPath_video[i] = videocursor.getString(dataColumnIndex);

                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any error, such as a null cursor, the list becomes empty instead of leaving
                // the array null.
                arrPath_video = new String[0];
            }

            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(android.graphics.Bitmap result) {
            super.onPostExecute(result);

            // Created only after both arrays are filled, since getCount and getView read them.
            customGridAdapter = new CustomGridAdapter();

            listView.setAdapter(customGridAdapter);

            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupts the most recent thumbnail task if it is still running.
        if (selectVideoData != null
                && selectVideoData.getStatus() == AsyncTask.Status.RUNNING) {
            selectVideoData.cancel(true);
        }
    }
}
