/*
 * Shows a three-column grid of the device's pictures, optionally led by a camera tile, and lets
 * the user pick one or several. onCreate reads the extras, loads the paths once from the media
 * store and binds GridAdapter. onItemClick, the camera result and the preview result all edit the
 * shared selected list, after which either the grid and buttons are refreshed or the list is
 * returned to the caller. In single mode the first pick ends the screen.
 */
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.MISImageBean;

/**
 * Lists the pictures on the device, newest first. Extras "show_camera", "select_count_mode"
 * (0 single: a tap returns it; 1 multi: taps toggle up to "max_select_count"). RESULT_OK carries
 * the chosen paths in "select_result".
 */
public class MultiImageSelectorActivity extends FragmentActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PREVIEW = 101;

    private boolean showCamera;
    private int mode;
    private int maxCount;
    /**
     * Paths of existing pictures, filled once in onCreate; grid positions map onto it shifted by
     * one when the camera tile is shown.
     */
    private final List<String> images = new ArrayList<>();
    /**
     * The chosen paths in the order they were picked; it is an ArrayList because it goes into the
     * result intent as is.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    private GridAdapter adapter;
    private TextView btnDone;
    private TextView btnPreview;
    /**
     * Target of the last camera request, kept so onActivityResult can add or delete it.
     */
    private File cameraFile;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mis_selector);
        showCamera = getIntent().getBooleanExtra("show_camera", true);
        mode = getIntent().getIntExtra("select_count_mode", MODE_MULTI);
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        // Each tile is a square a third of the screen width, e.g. 360 px on a 1080 px wide
        // display.
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;

        findViewById(R.id.mis_selector_back).setOnClickListener(this);
        btnDone = (TextView) findViewById(R.id.mis_selector_done);
        btnPreview = (TextView) findViewById(R.id.mis_selector_preview);
        if (mode == MODE_MULTI) {
            btnDone.setOnClickListener(this);
            btnPreview.setOnClickListener(this);
        } else {
            // Single mode needs neither the done button nor the bottom bar, since a tap returns at
            // once.
            btnDone.setVisibility(View.GONE);
            findViewById(R.id.mis_selector_bottom).setVisibility(View.GONE);
        }

        loadImages();
        GridView grid = (GridView) findViewById(R.id.mis_selector_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        updateButtons();
    }

    private void loadImages() {
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, so the grid shows only the camera tile, if any.
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Rows without a path, or whose file no longer exists, are skipped.
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        } finally {
            c.close();
        }
    }

    private void updateButtons() {
        // The done label shows the count against the limit, e.g. 2 of 9; both buttons stay
        // disabled while nothing is chosen.
        btnDone.setText(getString(R.string.mis_done_count, selected.size(), maxCount));
        btnDone.setEnabled(!selected.isEmpty());
        btnPreview.setEnabled(!selected.isEmpty());
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only multi mode has a limit; with max_select_count 9 and 9 chosen, full is true.
        boolean full = mode == MODE_MULTI && selected.size() >= maxCount;
        // The camera tile is refused when full, since its picture would be added to the selection.
        if (showCamera && position == 0) {
            if (full) {
                Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            } else {
                openCamera();
            }
            return;
        }
        // Positions reach getItem only past the camera tile, so the shift by one never yields
        // index -1.
        String path = adapter.getItem(position);
        if (mode == MODE_SINGLE) {
            selected.clear();
            selected.add(path);
            returnResult();
            return;
        }
        // Removal is tested first, so a full selection can still drop a picture; only adding a new
        // one shows the limit message.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (full) {
            Toast.makeText(this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private void openCamera() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdirs makes sure the DCIM folder exists before the camera is told to write into it.
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mis_selector_back) {
            finish();
        } else if (id == R.id.mis_selector_done) {
            returnResult();
        } else if (id == R.id.mis_selector_preview) {
            // Preview the chosen pictures; unchecking one there drops it from the selection
            ArrayList<MISImageBean> beans = new ArrayList<>();
            // Every bean starts checked, since all of them are already in the selection.
            for (String path : selected) {
                beans.add(new MISImageBean(path, true));
            }
            Intent intent = new Intent(this, MISImageBrowserActivity.class);
            intent.putExtra(MISImageBrowserActivity.IMAGES, beans);
            intent.putExtra(MISImageBrowserActivity.POSITION, 0);
            intent.putExtra("max_select_count", maxCount);
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && cameraFile != null) {
            if (resultCode == RESULT_OK) {
                // A new photo is added to the current selection and ends the screen at once, in
                // both modes.
                selected.add(cameraFile.getAbsolutePath());
                returnResult();
            } else {
                // On cancel the reserved file is deleted.
                cameraFile.delete();
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK && data != null) {
            // The preview screen's list replaces the selection; when it is missing, the selection
            // stays as it was.
            ArrayList<String> list = data.getStringArrayListExtra("M_LIST");
            if (list != null) {
                selected.clear();
                selected.addAll(list);
            }
            // With the finish flag the edited selection is returned straight away; otherwise the
            // grid and buttons catch up with it.
            if (data.getBooleanExtra("finish", false)) {
                returnResult();
            } else {
                adapter.notifyDataSetChanged();
                updateButtons();
            }
        }
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera tile, e.g. 20 pictures give 21 cells.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.list_item_mis_image, parent, false);
                // The square size is set only on inflation; recycled views keep it.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.mis_item_image);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.mis_item_check);
            View camera = convertView.findViewById(R.id.mis_item_camera);
            if (showCamera && position == 0) {
                // A recycled cell may still have a picture loading into it; cancelling stops that
                // load from painting over the camera tile.
                ImageLoader.getInstance().cancelDisplayTask(ivImage);
                ivImage.setImageDrawable(null);
                camera.setVisibility(View.VISIBLE);
                ivCheck.setVisibility(View.GONE);
                return convertView;
            }
            camera.setVisibility(View.GONE);
            String path = getItem(position);
            ImageLoader.getInstance().displayImage("file://" + path, ivImage);
            if (mode == MODE_MULTI) {
                ivCheck.setVisibility(View.VISIBLE);
                // The check mark follows the selected list, so notifyDataSetChanged is enough to
                // refresh it.
                ivCheck.setImageResource(selected.contains(path) ? R.drawable.btn_selected : R.drawable.btn_unselected);
            } else {
                ivCheck.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
