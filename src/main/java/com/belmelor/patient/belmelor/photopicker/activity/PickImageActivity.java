/*
 * Shows the device's images in a multi-choice grid and hands the chosen file paths back to the
 * caller as the activity result. onCreate reads the limits and wires up the grid. It then loads
 * the images at once if storage read permission is already held; otherwise it asks for it, and the
 * answer either loads them or closes the screen. mImagePathList is shared by loadImages, the
 * adapter and returnSelectedImages, so a grid position indexes that list. The click handler keeps
 * the checked count at or under the maximum, and Done returns only once the minimum is met.
 */
package com.belmelor.patient.belmelor.photopicker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;
import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick between KEY_LIMIT_MIN_IMAGE and KEY_LIMIT_MAX_IMAGE images from the device's
 * images (MediaStore) and returns their file paths in KEY_DATA_RESULT.
 */
public class PickImageActivity extends AppCompatActivity {
    private static final String TAG = PickImageActivity.class.getSimpleName();
    public static final String KEY_LIMIT_MAX_IMAGE = "KEY_LIMIT_MAX_IMAGE";
    public static final String KEY_LIMIT_MIN_IMAGE = "KEY_LIMIT_MIN_IMAGE";
    public static final String KEY_DATA_RESULT = "KEY_DATA_RESULT";
    private static final int READ_STORAGE_REQUEST_CODE = 1002;
    private GridView mImageGridView;
    private ArrayList<String> mImagePathList = new ArrayList<>();
    private int mMaxImages;
    private int mMinImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_pick_image);
        // Both limits default to 1 when the caller passes none, so a plain start allows exactly
        // one image.
        mMaxImages = getIntent().getIntExtra(KEY_LIMIT_MAX_IMAGE, 1);
        mMinImages = getIntent().getIntExtra(KEY_LIMIT_MIN_IMAGE, 1);
        mImageGridView = findViewById(R.id.pick_image_grid);
        // With CHOICE_MODE_MULTIPLE the grid itself tracks the checked positions, so no separate
        // selection list is kept.
        mImageGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mImageGridView.setAdapter(new ArrayAdapter<String>(this, 0, mImagePathList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // A recycled cell already has its size, padding and background, so only a new cell
                // is set up; the image is reloaded for every position either way.
                if (imageView == null) {
                    imageView = new ImageView(PickImageActivity.this);
                    int size = getResources().getDimensionPixelSize(R.dimen.dimen_100dp);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setPadding(6, 6, 6, 6);
                    imageView.setBackgroundResource(R.drawable.pick_image_item_bg);
                }
                Glide.with(PickImageActivity.this).load(new File(getItem(position))).into(imageView);
                return imageView;
            }
        });
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time this runs, the grid has already toggled the tapped item. With a
                // maximum of 3, the fourth tap makes the count 4; that check is undone here and
                // explained in a toast.
                if (mImageGridView.getCheckedItemCount() > mMaxImages) {
                    mImageGridView.setItemChecked(position, false);
                    Toast.makeText(PickImageActivity.this,
                            getString(R.string.pick_image_limit, mMaxImages), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.pick_image_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedImages();
            }
        });
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult(): " + requestCode);
        // A denied or cancelled request, including an empty grantResults, closes the screen
        // without calling setResult, so the caller gets RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            finish();
        }
    }

    /**
     * Reads the paths of the device's images, newest first, keeping those whose file exists.
     */
    private void loadImages() {
        Log.d(TAG, "loadImages()");
        // Cleared first so that a second load cannot add duplicate paths.
        mImagePathList.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null, or whose file no longer exists, are skipped, so Glide
                // and the returned list see only files present at load time.
                if (path != null && new File(path).exists()) {
                    mImagePathList.add(path);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "loadImages(): " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        ((ArrayAdapter<?>) mImageGridView.getAdapter()).notifyDataSetChanged();
    }

    private void returnSelectedImages() {
        Log.d(TAG, "returnSelectedImages()");
        ArrayList<String> selectedPathList = new ArrayList<>();
        // The array can hold positions that were checked and then unchecked, with the value false.
        // So each entry's value is tested, and its key is used as the index into mImagePathList.
        SparseBooleanArray checked = mImageGridView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                selectedPathList.add(mImagePathList.get(checked.keyAt(i)));
            }
        }
        // With fewer than the minimum checked, the screen stays open. For example, a minimum of 2
        // with one image checked shows the toast and returns nothing.
        if (selectedPathList.size() < mMinImages) {
            Toast.makeText(this, getString(R.string.pick_image_minimum, mMinImages), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_DATA_RESULT, selectedPathList);
        setResult(RESULT_OK, data);
        finish();
    }
}
