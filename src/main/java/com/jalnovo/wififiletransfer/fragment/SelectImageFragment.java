/*
 * Lets the user pick images from the device's external media store in a grid of thumbnails, and
 * records the chosen file paths in the shared Constant.selectedImages list. onCreateView starts
 * GetImageData. That task shows a progress dialog, reads every image's path and _ID into two
 * parallel arrays on a background thread, then installs CustomGridAdapter once those arrays exist.
 * Each grid cell starts its own SelectImageData task to load a micro thumbnail by _ID. Each cell's
 * checkbox adds or removes that cell's path in the shared list. newInstance must run first,
 * because it stores the Context that onCreateView reads from Constant.context and that the query
 * casts to an Activity.
 */
package com.jalnovo.wififiletransfer.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.jalnovo.wififiletransfer.R;
import com.jalnovo.wififiletransfer.utils.Constant;
import com.jalnovo.wififiletransfer.widget.TransparentProgressDialog;

public class SelectImageFragment extends Fragment {

    Cursor imagecursor;
    Context context;

    GridView gridView;

    /**
     * Paths from the DATA column, index-aligned with ids. Stays null until GetImageData finishes,
     * which is why the adapter is only created afterwards, since getCount reads its length.
     */
    String[] arrPath_image = null;

    private int count;
    /**
     * MediaStore _ID of each image, in the same order as arrPath_image. For example, rows with
     * _IDs 12, 15 and 40 give ids {12, 15, 40}, and the path at index 1 belongs to id 15.
     */
    private int[] ids;

    public SelectImageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_select_image, container, false);

        gridView = v.findViewById(R.id.PhoneImageGrid_image);

        // Read from the static value set by newInstance. It must be an Activity because
        // GetImageData casts it to call managedQuery.
        context = Constant.context;

        // Runs asynchronously, so the grid has no adapter, and shows nothing, until the task's
        // onPostExecute.
        new GetImageData().execute();

        return v;

    }

    public static SelectImageFragment newInstance(Context context) {
        SelectImageFragment fragment = new SelectImageFragment();
        Constant.context = context;
        Bundle args = new Bundle();
        args.putString("msg", "text");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call starts a new background task and keeps only that one in the static
     * selectImageData, so onDestroy can cancel at most the most recently started task.
     */
    public void setImages(ImageView imageView, int id) {

        selectImageData = new SelectImageData(imageView, id);
        selectImageData.execute();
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
            // Zero when the media query failed, because the error path replaces the array with an
            // empty one, so no cells are built.
            return arrPath_image.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a path; getView looks up ids and paths by
            // position instead.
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
            // A recycled cell reuses the holder stored in its tag, so the same CheckBox and
            // ImageView serve many positions over time.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.image_item, null);
                holder.imageview = convertView
                        .findViewById(R.id.thumbImage);

                holder.checkbox = convertView
                        .findViewById(R.id.itemCheckBox);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.checkbox.setId(position);
            holder.imageview.setId(position);

            // Replaced on every bind so a recycled checkbox writes to the current position's path.
            // The contains checks keep each path in the shared list at most once.
            holder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {

                                if (!Constant.selectedImages.contains(arrPath_image[position])) {
                                    Constant.selectedImages.add(arrPath_image[position]);
                                }
                            } else {
                                if (Constant.selectedImages.contains(arrPath_image[position])) {
                                    Constant.selectedImages.remove(arrPath_image[position]);
                                }
                            }
                        }
                    });

            // Starts loading the thumbnail for this cell's _ID; the image appears later, when that
            // task's onPostExecute sets the bitmap.
            try {
                setImages(holder.imageview, ids[position]);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            holder.id = position;

            // The checkbox state is rebuilt from the shared list, not kept in the view. The
            // listener is already attached, so these setChecked calls pass through it. They only
            // set a state the list already has, so the list's contents stay unchanged.
            if (Constant.selectedImages.contains(arrPath_image[position])) {

                if (!holder.checkbox.isChecked()) {
                    System.out.println(arrPath_image[position] + " sdfdsf");
                    holder.checkbox.setChecked(true);
                }

            } else {
                holder.checkbox.setChecked(false);
            }

            // Tapping anywhere in the cell flips the checkbox, which updates the shared list
            // through its listener.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (holder.checkbox.isChecked()) {
                        holder.checkbox.setChecked(false);
                    } else {
                        holder.checkbox.setChecked(true);
                    }
                }
            });

            return convertView;
        }

    }

    static class ViewHolder {
        CheckBox checkbox;
        ImageView imageview;

        int id;
    }

    /**
     * Static, so it is shared by every instance of this fragment and holds only the last task
     * started.
     */
    static SelectImageData selectImageData = null;

    class SelectImageData extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;
        int id;

        SelectImageData(ImageView imv, int id) {
            this.imageView = imv;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected android.graphics.Bitmap doInBackground(String... params) {
            // A task cancelled before it starts work returns at once; cancelled AsyncTasks go to
            // onCancelled rather than onPostExecute.
            if (isCancelled()) {
                return null;
            } else {
                // MICRO_KIND requests the media store's smallest thumbnail for the image whose _ID
                // is id.
                return MediaStore.Images.Thumbnails.getThumbnail(
                        context.getApplicationContext().getContentResolver(),
                        id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(android.graphics.Bitmap result) {
            super.onPostExecute(result);

            // Runs on the UI thread; a null result leaves the view with no image.
            imageView.setImageBitmap(result);
        }
    }


    class GetImageData extends AsyncTask<String, Void, android.graphics.Bitmap> {

        TransparentProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the query starts and dismissed in onPostExecute once
            // the adapter is set.
            pd = new TransparentProgressDialog(getActivity(),
                    R.drawable.loading);
            pd.show();

        }

        @Override
        protected android.graphics.Bitmap doInBackground(String... params) {

            try {
                String[] projection = {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID};

                // Queries every image with no filter, sorted by ascending _ID, so grid positions
                // follow that order.
                imagecursor = ((Activity) context)
                        .managedQuery(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, // Use
                                // the
                                // provider
                                // URI.
                                projection, // Choose the columns to return.
                                null, // No 'where' clause is used, so no
                                // "where" columns are needed.
                                null, // Since there are no where columns, no
                                // where arguments are needed.
                                MediaStore.Images.Media._ID);

                int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
                count = imagecursor.getCount();

                System.out.println("ccccccccccccccccccccccccccccccccccccc" + count + " _id " + Constant.selectedImages.size());
                arrPath_image = new String[count];
                ids = new int[count];
                for (int i = 0; i < count; i++) {
                    System.gc();
                    imagecursor.moveToPosition(i);
                    ids[i] = imagecursor.getInt(image_column_index);
                    int dataColumnIndex = imagecursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    arrPath_image[i] = imagecursor.getString(dataColumnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a null cursor, leaves an empty path array, so the adapter
                // reports zero items instead of reading null.
                arrPath_image = new String[0];
            }

            return null;
        }

        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(android.graphics.Bitmap result) {
            super.onPostExecute(result);

            // Built only here, after arrPath_image and ids are filled, because getCount and
            // getView read both arrays.
            customGridAdapter = new CustomGridAdapter();

            gridView.setAdapter(customGridAdapter);

            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the last-started thumbnail task is checked, and it is interrupted if it is still
        // running.
        if (selectImageData != null
                && selectImageData.getStatus() == AsyncTask.Status.RUNNING) {
            selectImageData.cancel(true);
        }
    }
}
