/*
 * Shows the image strings handed to start() as a swipeable gallery with a dot indicator and a
 * titled toolbar. start() packs the list, a "flag" string and a start page into the intent.
 * onCreate reads them back, keeps only non-null entries beginning with "h", and calls initViews to
 * wire the adapter, toolbar and indicator. If the list extra is absent, an alert is shown instead,
 * and its button finishes the activity through backPressed, so the views are never set up. The
 * adapter gets this activity as its back-press callback and a Glide request manager for loading.
 */
package com.belmelor.patient.belmelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.adapter.PrescriptionImageAdapter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.bumptech.glide.Glide;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class PrescriptionImageActivity extends AppCompatActivity implements PrescriptionImageAdapter.OnBackPressedInterface {
    private static final String KEY_PRESCRIPTION_DETAILS = "prescription_details";
    private static final String KEY_POSITION = "page_position";
    private static final String TAG = PrescriptionImageActivity.class.getSimpleName();
    /**
     * Filtered image list fed to the adapter; created empty in the constructor, so it is never
     * null when initViews and setVisibleOrHidePagerIndicator read it.
     */
    private ArrayList<String> mImageDetailsList;
    private ViewPager mViewPager;
    /**
     * Page to open first, read from the KEY_POSITION extra, or 0 when the extra is absent.
     */
    private int mPagePosition;
    private Toolbar mToolbar;
    private ActionBar mActionBar;
    private CirclePageIndicator mPagerIndicator;

    public PrescriptionImageActivity() {
        mImageDetailsList = new ArrayList<String>();
    }

    /**
     * Adding bottom dots
     * Checking if number of images equals to 1
     */
    private void addSlidingImages() {
        Log.d(TAG, "addSlidingImages()");
        // if number of images are only one
        setVisibleOrHidePagerIndicator();

        // attach indicator to the pager
        mPagerIndicator.setViewPager(mViewPager);

        // pager dot side pixcel
        final float density = getResources().getDisplayMetrics().density;

        // pager dot size change
        mPagerIndicator.setRadius(5 * density);
    }


    /**
     * Referencing views
     * Setting up image details
     * Setting up tool bar title and to back arrow symbol
     */
    private void initViews() {
        Log.d(TAG, "initViews(): Initializing views");

        // reference viewPager
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        PrescriptionImageAdapter mAdapter = new PrescriptionImageAdapter(mImageDetailsList, this, Glide.with(this));

        // setting up toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar_prescription_full_image);
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();

        if (mActionBar != null) {
            // The title is chosen by the flag passed to start(): "1" gives the prescription title,
            // "2" the report title, and any other value "Clinic Images".
            if (getIntent().getStringExtra("flag").equals("1"))
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_health_prescription));
            else if (getIntent().getStringExtra("flag").equals("2"))
                getSupportActionBar().setTitle(getResources().getString(R.string.menu_health_report));
            else
                getSupportActionBar().setTitle("Clinic Images");
            setToolBarToggle();
        }

        //pager indicator 1/0
        mPagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        mViewPager.setAdapter(mAdapter);
        // Set after the adapter is attached, so the requested start page is applied to the loaded
        // pages.
        mViewPager.setCurrentItem(mPagePosition);

        // Runs last because the indicator is attached to the pager here and needs both the
        // indicator view and the pager's adapter in place.
        addSlidingImages();

    }

    /**
     * Setup back arrow symbol to tool his
     * Allowing toolbar to display home and showHomeEnabled
     *
     */
    private void setToolBarToggle() {
        Log.d(TAG, "setToolBarToggle(): Configuring toolbar");
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
    }

    /**
     * This method checks for the list size and handles accordingly
     */
    private void setVisibleOrHidePagerIndicator() {
        Log.d(TAG, "setVisibleOrHidePagerIndicator(): Page indicator visibility");
        // The indicator is hidden only for exactly one image; an empty list still leaves it
        // visible.
        if (mImageDetailsList != null && mImageDetailsList.size() == 1)
            mPagerIndicator.setVisibility(View.GONE);
        else mPagerIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Launches the gallery. flag picks the toolbar title and position picks the first page shown.
     */
    public static void start(Activity activity, ArrayList<String> imageDetails,String flag, int position) {
        Log.d(TAG, "start(): start called");
        Intent intent = new Intent(activity, PrescriptionImageActivity.class);
        intent.putExtra(KEY_PRESCRIPTION_DETAILS, imageDetails);
        intent.putExtra("flag",flag);
        intent.putExtra(KEY_POSITION, position);
        activity.startActivity(intent);
    }

    private View.OnClickListener mActionBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "onPrepareOptionsMenu(): onPrepareOptionsMenu called");
        // Reattached on every menu preparation, so the toolbar's up arrow always goes through
        // onBackPressed.
        mToolbar.setNavigationOnClickListener(mActionBackListener);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        setContentView(R.layout.activity_prescription_image);
        ArrayList<String> imageList = getIntent().getStringArrayListExtra(KEY_PRESCRIPTION_DETAILS);
        mPagePosition = getIntent().getIntExtra(KEY_POSITION, 0);
        // A missing list extra shows an error dialog instead of the pager; its OK action finishes
        // the screen.
        if (imageList == null) {
            Log.d(TAG, "onCreate(): prescriptionImage list is null");
            KeyUtils.showAlertDialog(new Runnable() {
                @Override
                public void run() {
                    backPressed();
                }
            }, getString(R.string.server_request_failure), this, getResources().getString(R.string.ok));
        }
        else {
            //Add only non-null entries starting with "h"
            for (int i = 0; i < imageList.size(); i++) {
                // Drops nulls and any entry not starting with "h". For example, [null, "a.jpg",
                // "h1"] leaves only "h1".
                if (imageList.get(i) != null && imageList.get(i).startsWith("h"))
                    mImageDetailsList.add(imageList.get(i));
            }
            initViews();
        }
    }

    @Override
    public void backPressed() {
        Log.d(TAG, "backPressed(): backPressed called");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed(): onBackPressed called");
    }
}
