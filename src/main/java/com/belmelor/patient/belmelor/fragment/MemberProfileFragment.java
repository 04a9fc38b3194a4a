/*
 * Loads one member's stored profile from the local database into an editable form, checks the
 * edits, and saves them to the server and then back to the local database. saveProfileData is the
 * entry point: it guards the height and duplicate names, saveMemberProfileToPojoObject validates
 * the form and fills the shared patientDetail while showing a progress dialog, and saveData
 * chooses between posting at once and first uploading a new local picture to Cloudinary. Both
 * server calls send a JSON body encrypted with KeyUtils' symmetric key. When no key exists yet,
 * they go through KeyUtils.updatePublicKeyToServer and resume in onSuccess. The flag
 * mIsSaveDataToDB decides whether AsyncUpdatePatientProfileToServer uploads the picture or writes
 * patientDetail to the database, so it must be set before each task starts.
 */
package com.belmelor.patient.belmelor.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.ApiInterface;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.ImageSelection;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.CloudinaryImageParams;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cloudinary.Cloudinary;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * This class provide a UI for edit member profile along with option for save data and update with server also.
 */
public class MemberProfileFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, RadioGroup
        .OnCheckedChangeListener, View.OnFocusChangeListener, ApiInterface {

    private static final String TAG = MemberProfileFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    /**
     * Tag under which the signature request is added to the application's request queue.
     */
    private static final String GET_CLOUDINARY_DATA_FROM_SERVER = "get_cloudinray_data_from_server";

    private TextView mMemberNameTextView;
    /**
     * false while a picked picture is being uploaded, true once the server has accepted the
     * profile; AsyncUpdatePatientProfileToServer reads it to choose between the upload and the
     * local database write, and onPostExecute posts the profile only while it is false.
     */
    private boolean mIsSaveDataToDB;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Upper-cased full name as loaded from the database; saveProfileData compares the edited name
     * against it to decide whether the duplicate-name lookup is needed.
     */
    private String mMemberName;
    private TextView mMemberIdTextView;
    private CircleImageView mMemberProfilePic;
    private TextView mPhoneNumberTextView;
    private EditText mMemberNameEditText;
    private EditText mMemberEmailId;
    /**
     * Picture value that saveData branches on: "NA" or null for none, a value starting with "h"
     * for an already stored remote picture, anything else for a local file that must be uploaded
     * first.
     */
    private String mMemberImagePath;
    /**
     * Path of a locally picked picture, or "NA"; it is displayed in preference to the cloud
     * picture and copied into patientDetail on save.
     */
    private String mLocalPhotoUri;
    private AppCompatSpinner mMemberBloodGroup;
    private RadioGroup mMemberGender;
    private TextView mMemberDateOfBirth;
    private EditText mMemberPlace;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private EditText mMemberHeightInCms;
    private EditText mMemberWeightInKg;
    private EditText mMemberWeightInGm;
    /**
     * Stored height as read by setHeightAndWeight: 0 means none, 450 and above is handled as
     * millimetres, anything else as centimetres, and saving converts the fields back in the same
     * mode.
     */
    private int mHeight;
    private TextView mMemberWeightInKgsTextView;
    private TextView mMemberWeightInGmTextView;
    private LinearLayout mProfileLinearLayout;
    private ScrollView mScrollView;
    private SaveDetailAndShowViewModeInterface mSaveDetailAndShowViewModeInterface;
    private Activity mActivity;
    /**
     * Shared by the form reader, the server request, the view-mode callback and the background
     * database write, so it always holds the last validated edits.
     */
    PatientDetail patientDetail = new PatientDetail();
    private Snackbar mSnackBar;
    private String mMemberId;
    private String mPhoneNumber;
    /**
     * Cloud picture value from the database; copied into patientDetail on each save until a
     * successful post replaces the image.
     */
    String cloudPhotoUri = "NA";
    private LinearLayout mLinearLayout;
    private EditText mMemberHeightInMm;
    private TextView mMemberHeightInMmTextView;
    private TextView mCountryCodeTextView;
    private View mHeightView;
    private TextView mMemberHeightInCmsTextView;
    private View mMemberProfileLayout;
    private View mInternetView;
    /**
     * Read from the primary_patient column ("1" means true) and sent back unchanged with each
     * update.
     */
    private boolean mIsPrimaryPatient;
    private KeyUtils mKeyUtils;
    /**
     * Shown by saveMemberProfileToPojoObject once validation passes, and dismissed by each server
     * result path below.
     */
    ProgressDialog progressDialog;
    /**
     * Kept from onCreateOptionsMenu so the save group can be hidden while the offline layout
     * shows; it stays null until the menu is created.
     */
    private Menu mMenu;

    public MemberProfileFragment() {
    }

    private void setCursorToBloodGroup() {

    }

    /**
     * Entry point for saving. It rejects a centimetre part under 45 in millimetre mode: 45 cm
     * becomes 450 mm, the smallest value setHeightAndWeight reads back as millimetres, whereas 44
     * cm and 9 mm would give 449 and reload as 449 cm. Then, only when the name differs from the
     * loaded one (ignoring case and all whitespace), it refuses a name another stored member
     * already has, so an unchanged name never reaches that lookup.
     */
    public void saveProfileData() {

        Log.d(TAG, "saveProfileData(): Save data to server and DB");
        KeyUtils.hideSoftKeyboard(mActivity, mMemberNameTextView);
        String heightInCmsText = mMemberHeightInCms.getText().toString();

        // An empty field counts as 0, which also triggers the under-45 error in millimetre mode.
        long heightInCms = heightInCmsText.equals("") ? 0 : Integer.parseInt(heightInCmsText);

        if(heightInCms < 45 && mHeight >= 450){
            mMemberHeightInCms.setError(getResources().getString(R.string.height_below_limit));

        }else if((mMemberName == null || !mMemberName.trim().replaceAll("\\s+", "").equalsIgnoreCase(mMemberNameEditText.getText()
                .toString().trim().replaceAll("\\s+", ""))) && !isNewMember(mMemberNameEditText.getText().toString())){
            mKeyUtils.setSnackBar(mScrollView, getString(R.string.text_for_member_exist));

        }else{
            saveData();
        }
    }

    /**
     * Shows the member profile and lets the user edit the member data in this layout.
     *
     * @param inflater           inflater of onCreateView Method.
     * @param container          ViewGroup contains methods to layout arrangement.
     * @param savedInstanceState Bundle to save and retrieve data between system events.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        Log.d(TAG, "onCreateView(): onCreateView called");

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Required for onCreateOptionsMenu to be called, which is where mMenu gets set.
        setHasOptionsMenu(true);

        // The views must exist before the database values are written into them; onCreate has
        // already supplied the helper and the member id.
        initViews(view);

        // Fetch data from DB
        fetchDataFromDatabaseAndSetData();

        return view;
    }

    /**
     * This Method Initializes all Views and objects on showing the UI.
     *
     * @param view provide view to populate all layout elements.
     */
    private void initViews(View view) {

        Log.d(TAG, "initViews(): Initializing views");

        mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout);
        mMemberProfilePic = (CircleImageView) view.findViewById(R.id.member_profile_pic);
        ImageView mMemberCamera = (ImageView) view.findViewById(R.id.member_camera_image_view);
        mMemberCamera.setOnClickListener(this);

        mMemberNameTextView = (TextView) view.findViewById(R.id.member_profile_name);
        mMemberIdTextView = (TextView) view.findViewById(R.id.member_profile_id);
        mPhoneNumberTextView = (TextView) view.findViewById(R.id.phone_number);
        mCountryCodeTextView = (TextView) view.findViewById(R.id.select_country_code);
        mMemberNameEditText = (EditText) view.findViewById(R.id.member_name);
        mMemberEmailId = (EditText) view.findViewById(R.id.member_mail_id);
        mMemberBloodGroup = (AppCompatSpinner) view.findViewById(R.id.member_blood_group_spinner);
        mMemberBloodGroup.setOnTouchListener(this);
        mMemberGender = (RadioGroup) view.findViewById(R.id.member_gender);
        mMemberGender.setOnCheckedChangeListener(this);
        mMemberDateOfBirth = (TextView) view.findViewById(R.id.member_date_of_birth);
        mMemberDateOfBirth.setOnClickListener(this);
        mMemberPlace = (EditText) view.findViewById(R.id.member_city);
        mMemberHeightInCms = (EditText) view.findViewById(R.id.member_height);
        mMemberHeightInMm = (EditText) view.findViewById(R.id.member_height_in_mm);
        mMemberHeightInMmTextView = view.findViewById(R.id.mm_text);
        mMemberHeightInCmsTextView = view.findViewById(R.id.cm_text);
        mHeightView = view.findViewById(R.id.view_cms);
        // Height and weight focus changes swap hints and unit labels in onFocusChange.
        mMemberHeightInCms.setOnFocusChangeListener(this);
        mMemberHeightInMm.setOnFocusChangeListener(this);
        mMemberWeightInKg = (EditText) view.findViewById(R.id.member_weight_kg);
        mMemberWeightInGm = (EditText) view.findViewById(R.id.member_weight_gm);
        mMemberWeightInKgsTextView = view.findViewById(R.id.kg_text);
        mMemberWeightInGmTextView = view.findViewById(R.id.gm_text);
        // Limits kilograms to 1..200 and to three characters; InputFilterMinMax checks the text
        // each keystroke would produce.
        mMemberWeightInKg.setFilters(new InputFilter[]{new InputFilterMinMax(1, 200), new InputFilter.LengthFilter(3)});
        mMemberWeightInKg.setOnFocusChangeListener(this);
        mMemberWeightInGm.setOnFocusChangeListener(this);
        mMemberProfilePic.setOnClickListener(this);
        mProfileLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_profile);
        mScrollView = (ScrollView) view.findViewById(R.id.profile_scrollview);
        mMemberProfileLayout = view.findViewById(R.id.member_profile_layout);
        mInternetView = view.findViewById(R.id.member_profile_internet_layout);
        // Retry button on the offline layout.
        Button mTryAgain = (Button) view.findViewById(R.id.try_again);
        mTryAgain.setOnClickListener(this);

    }

    /**
     * Only "M", in any case, counts as male; null or any other value selects the female button.
     */
    private boolean isMale(String gender) {
        Log.d(TAG, "isMale(): Gender: " + gender);
        return (gender != null && gender.equalsIgnoreCase("M"));
    }

    /**
     * Fills every field from the member's row. It runs on view creation and whenever the fragment
     * is shown again, so it overwrites unsaved edits. When no row exists, the fields keep their
     * current contents. The cursor is closed in either case.
     */
    private void fetchDataFromDatabaseAndSetData() {

        Log.d(TAG, "fetchDataFromDatabaseAndSetData()" + mMemberId);
        Cursor cursor = mBelmelorDatabaseHelper.getProfileWith(mMemberId);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String isPrimaryPatient = cursor.getString(cursor.getColumnIndex("primary_patient"));
            mIsPrimaryPatient = isPrimaryPatient.equals("1");
            // Set Main Title.
            String fullName = cursor.getString(cursor.getColumnIndex("full_name"));
            mMemberNameTextView.setText(KeyUtils.convertIntoUpperCase(fullName));
            mMemberName = KeyUtils.convertIntoUpperCase(fullName);
            // Set Member ID
            mMemberIdTextView.setText(String.format("%s - %s", getResources().getString(R.string.patient_id),
                    cursor.getString(cursor.getColumnIndex("patientId"))));
            // Set Phone Number
            mPhoneNumberTextView.setText(cursor.getString(cursor.getColumnIndex("phone_number")));
            // Set Country Code
            mCountryCodeTextView.setText(String.format("+%s", new SessionManagerHelper(mActivity)
                    .getCountryCode()));
            mMemberNameEditText.setText(KeyUtils.convertIntoUpperCase(fullName));
            // Set Member Mail Id
            String emailId = cursor.getString(cursor.getColumnIndex("email_id"));
            // The literal text "null" is treated like a missing address, so it never appears in
            // the field.
            if (emailId == null || emailId.equals("") || emailId.equals("null")) {
                mMemberEmailId.setText("");
                mMemberEmailId.setHint(getResources().getString(R.string.prompt_email_id));
            } else {
                mMemberEmailId.setText(emailId);
            }
            // Set Blood Group Value
            String bloodGroupValue = cursor.getString(cursor.getColumnIndex("blood_group"));
            // Code "0" or null selects position 0, the spinner's first entry; other codes go
            // through getBloodGroup to a label and then to that label's position.
            if (bloodGroupValue == null || bloodGroupValue.equals("0")) {
                mMemberBloodGroup.setSelection(0);
            } else {
                mMemberBloodGroup.setSelection(getSpinnerPosition(mMemberBloodGroup, getBloodGroup(bloodGroupValue)));
            }
            // set Member gender
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            if (isMale(gender)) {
                mMemberGender.check(R.id.male_member);
            } else {
                mMemberGender.check(R.id.female_member);
            }
            // set Member DOB
            String dateOfBirth = cursor.getString(cursor.getColumnIndex("date_of_birth"));

            // Only text containing "-" is taken as a date, matching the year-month-day form the
            // picker writes.
            if (dateOfBirth == null || (!dateOfBirth.contains("-"))) {
                mMemberDateOfBirth.setText("");
                mMemberDateOfBirth.setHint(R.string.prompt_date_of_birth);
            } else {
                mMemberDateOfBirth.setText(dateOfBirth);
            }
            // set Member City Name
            String cityName = cursor.getString(cursor.getColumnIndex("city"));

            // "NA" from the database means no city.
            if (cityName == null || cityName.equals("NA")) {
                mMemberPlace.setText("");
                mMemberPlace.setHint(R.string.prompt_enter_your_city_name);
            } else {
                mMemberPlace.setText(cityName);
            }

            // set Height and Weight
            setHeightAndWeight(cursor);

            mLocalPhotoUri = cursor.getString(cursor.getColumnIndex("local_photo_uri"));
            cloudPhotoUri = cursor.getString(cursor.getColumnIndex("cloud_photo_uri"));
            // mMemberImagePath starts from the cloud value even when the local file is shown, so
            // saveData branches on the cloud value until getImagePath supplies a new file.
            mMemberImagePath = cloudPhotoUri;
            // Display order: a local file first, then a cloud value starting with "h", otherwise
            // the default drawable with the path reset to "NA".
            if (mLocalPhotoUri != null && !mLocalPhotoUri.equals("NA")) {
                Log.d(TAG, "fetchDataFromDatabaseAndSetData(): LocalPhotoUri: " + mLocalPhotoUri);
                setImagePathToImageView(mLocalPhotoUri);
            } else if (cloudPhotoUri != null && cloudPhotoUri.startsWith("h")) {
                Log.d(TAG, "fetchDataFromDatabaseAndSetData(): CloudPhotoUri: " + cloudPhotoUri);
                setImagePathToImageView(cloudPhotoUri);
            } else {
                Log.d(TAG, "fetchDataFromDatabaseAndSetData(): DefaultPic");
                // dontAnimate swaps the picture in without a fade, and the same drawable serves as
                // the placeholder.
                Glide.with(this).load(R.drawable.ic_profile_white).apply(new RequestOptions().placeholder(R.drawable.ic_profile_white)
                        .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(mMemberProfilePic);
                mMemberImagePath = "NA";
            }


        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * This method return members Blood Group value.
     *
     * @param bloodGroupValue Value of Blood Group from server.
     * @return value of Blood Group according to index.
     */
    private String getBloodGroup(String bloodGroupValue) {

        String bloodGroup;

        // Maps the stored codes "1" to "8" to labels; any other code gives "NA", which
        // getSpinnerPosition matches only if the spinner lists such an entry.
        switch (bloodGroupValue) {
            case "1":
                bloodGroup = "A+";
                break;
            case "2":
                bloodGroup = "A-";
                break;
            case "3":
                bloodGroup = "B+";
                break;
            case "4":
                bloodGroup = "B-";
                break;
            case "5":
                bloodGroup = "O+";
                break;
            case "6":
                bloodGroup = "O-";
                break;
            case "7":
                bloodGroup = "AB+";
                break;
            case "8":
                bloodGroup = "AB-";
                break;
            default:
                bloodGroup = "NA";
        }

        return bloodGroup;
    }

    /**
     * Linear, case-insensitive search on each item's toString, returning the first match or -1.
     * Saving stores the selected position itself as the code, so load and save agree only while
     * the spinner's entries sit at positions 1 to 8 in the order of getBloodGroup's switch.
     */
    private int getSpinnerPosition(Spinner spinner, String myString) {

        Log.d(TAG, "getSpinnerPosition()");

        int index = -1;

        int count = spinner.getAdapter().getCount();

        for (int i = 0; i < count; i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
                break;
            } else
                index = -1;
        }

        return index;
    }

    // On RadioGroup Change
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        Log.d(TAG, "onCheckedChanged()");
        KeyUtils.hideSoftKeyboard(mActivity, mMemberNameTextView);
    }

    /**
     * Dispatches clicks: the picture and the camera icon both start the permission check, the date
     * field opens the picker, and the retry button rechecks connectivity.
     */
    @Override
    public void onClick(@NonNull View v) {

        Log.d(TAG, "onClick()");

        switch (v.getId()) {
            case R.id.member_profile_pic:

                Log.d(TAG, "onClick(): Profile picture clicked");

                checkCameraAndStoragePermission();

                break;
            case R.id.member_camera_image_view:

                Log.d(TAG, "onClick(): Camera Clicked");

                checkCameraAndStoragePermission();

                break;
            case R.id.member_date_of_birth:

                Log.d(TAG, "onClick(): Date of birth clicked");
                // Moving focus to the city field takes it off any height or weight field, whose
                // focus-loss handling then restores an empty field's hint and hides its unit
                // label.
                mMemberPlace.requestFocus();

                String dateOfBirth = mMemberDateOfBirth.getText().toString().trim();
                // Empty, "NA" or "null" opens the picker on today; otherwise the text is split on
                // "-" and its three parts are passed in order as year, month and day.
                if (dateOfBirth.equals("") || dateOfBirth.equalsIgnoreCase("NA") || dateOfBirth
                        .equalsIgnoreCase("null")) {
                    // Launch date picker on text field click
                    showDatePicker(null, null, null);
                } else {
                    String[] datemonthyear = dateOfBirth.split("-");
                    // Launch date picker on text field click
                    showDatePicker(datemonthyear[0], datemonthyear[1], datemonthyear[2]);
                }

                break;
            case R.id.try_again:

                Log.d(TAG, "onClick(): Try again button of internet layout clicked");

                // Hidden first, then setInternetLayoutVisibility shows either the offline layout
                // again or the form with its save menu.
                mInternetView.setVisibility(View.GONE);
                if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
                    setInternetLayoutVisibility(true);
                } else {
                    setInternetLayoutVisibility(false);
                }

                break;
        }
    }

    /**
     * Hides the soft keyboard when the blood group spinner is touched.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        Log.d(TAG, "onTouch()");

        // Only the press hides the keyboard; returning false leaves the event to the spinner, so
        // it still opens.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyUtils.hideSoftKeyboard(mActivity, mMemberNameTextView);
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        // Runs before onCreateView, so the helper, member id and phone number are ready when the
        // form is first filled.
        mActivity = getActivity();
        mKeyUtils = new KeyUtils(getContext());
        // The host activity must implement SaveDetailAndShowViewModeInterface; otherwise this cast
        // throws ClassCastException.
        mSaveDetailAndShowViewModeInterface = (SaveDetailAndShowViewModeInterface) mActivity;
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(mActivity);
        if (getArguments() != null) {
            // Set by newInstance; without arguments both stay null until receiveMemberId supplies
            // the id.
            mMemberId = getArguments().getString(KEY_MEMBER_ID);
            mPhoneNumber = getArguments().getString(KEY_PHONE_NUMBER);
        }
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "onDestroy(): onDestroy called");

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu(): onCreateOptionsMenu called");
        // Only stores the menu, without inflating anything, so setVisibilityOfMenuItem can later
        // show or hide the save group in it.
        mMenu = menu;
    }

    /**
     * true hides the form and the save menu and shows the offline layout; false does the reverse.
     */
    private void setInternetLayoutVisibility(boolean isVisible) {
        Log.d(TAG, "setInternetLayoutVisibility()");
        if (isVisible) {
            mLinearLayout.setVisibility(View.GONE);
            mMemberProfileLayout.setVisibility(View.GONE);
            mInternetView.setVisibility(View.VISIBLE);
            setVisibilityOfMenuItem(false);
        } else {
            setVisibilityOfMenuItem(true);
            mInternetView.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            mMemberProfileLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setVisibilityOfMenuItem(boolean isVisible) {
        Log.d(TAG, "setVisibilityOfMenuItem(): Setting the visibility of edit menu icon");
        // Before onCreateOptionsMenu has run there is no menu, and the call does nothing.
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.save_profile_group, isVisible);
        }
    }

    /**
     * Dismisses the Snack Bar if it is shown.
     */
    public void checkSnackBarVisibility() {
        if (mSnackBar != null && mSnackBar.isShown())
            mSnackBar.dismiss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
        KeyUtils.hideSoftKeyboard(mActivity, mMemberNameTextView);
        // Each time the fragment is shown again, it returns to the form, scrolls to the top and
        // reloads the stored profile, dropping any edits made before it was hidden.
        if (!hidden) {
            setInternetLayoutVisibility(false);
            mLinearLayout.setFocusable(true);
            mScrollView.fullScroll(ScrollView.FOCUS_UP);
            fetchDataFromDatabaseAndSetData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult()");
        // Forwards the result to EasyPermissions with this fragment as the receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * This method pass the image path from profile picture.
     */
    public void getImagePath(String imagePath) {
        // Called with a newly picked picture's path. Pointing mMemberImagePath at it makes the
        // next saveData upload it, unless the path starts with "h".
        Log.d(TAG, "getImagePath(): ImagePAth: " + imagePath);
        mLocalPhotoUri = imagePath;
        mMemberImagePath = imagePath;
        setImagePathToImageView(imagePath);
    }

    private void setImagePathToImageView(String imagePath) {

        Log.d(TAG, "setImagePathToImageView(): ImagePAth: " + imagePath);
        // makeUrlHttpsIfNot is applied to local paths as well as URLs; the white profile drawable
        // is shown while the image loads.
        Glide.with(this).load(KeyUtils.makeUrlHttpsIfNot(imagePath)).apply(new RequestOptions().placeholder(R.drawable
                .ic_profile_white).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).into(mMemberProfilePic);

    }

    /**
     * saveMemberProfileToPojoObject must succeed first, because it fills patientDetail and shows
     * the progress dialog that later paths dismiss. After that, no picture posts "NA", and a value
     * starting with "h" posts that URL unchanged. A local file is uploaded first, and its returned
     * URL is posted from AsyncUpdatePatientProfileToServer.onPostExecute.
     */
    private void saveData() {

        Log.d(TAG, "saveData(): Save data to server and DB");

        // Cloudinary public id: the member id, an underscore and the current epoch milliseconds,
        // so each upload gets a new id.
        String imageName = mMemberId + "_" + System.currentTimeMillis();
        if (saveMemberProfileToPojoObject()) {

            KeyUtils.hideSoftKeyboard(mActivity, mMemberNameTextView);

            if (mMemberImagePath == null || mMemberImagePath.equalsIgnoreCase("NA")) {
                saveMemberProfileToServerDatabase("NA");

            } else if (mMemberImagePath.startsWith("h")) {

                saveMemberProfileToServerDatabase(mMemberImagePath);

            } else {
                // Cleared before the upload, so the task takes the upload branch and onPostExecute
                // posts the profile afterwards.
                mIsSaveDataToDB = false;
                getCloudinarySignatureFromServer(imageName);
            }

        }

    }

    /**
     * Asks the server for signed upload data and then starts the upload. Without a symmetric key,
     * it first calls KeyUtils.updatePublicKeyToServer with the tag "cloudnary_upload", and
     * onSuccess calls this method again with the same public_id. With a key, it posts public_id
     * and patient_id, encrypted, under the form field "image_upload_cloudinary".
     */
    private void getCloudinarySignatureFromServer(final String imageName) {

        Log.d(TAG, "getCloudinarySignatureFromServer(): Image: " + imageName);

        if (KeyUtils.getSymmetricKey() == null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("public_id", imageName);
                KeyUtils.updatePublicKeyToServer(mActivity, this, "cloudnary_upload", jsonObject);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("public_id", imageName);
                jsonObject.put("patient_id", mMemberId);
            } catch (Exception e) {
                Log.d(TAG, "getCloudinarySignatureFromServer(): " + e);
                e.printStackTrace();
            }
            //The URL where the request needs to be made
            String url;
            url = UrlConstants.GET_CLOUDINARY_DATA_V3;

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            //Parse the response obtained from the server
                            JSONObject obj = new JSONObject(response);

                            // The reply carries the encrypted payload under the same field name;
                            // decrypted, it is JSON holding the signature, public id, API key,
                            // timestamp, folder and account URL.
                            String decryptedString = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(obj
                                    .getString("image_upload_cloudinary"));
                            JSONObject decryptObject = new JSONObject(decryptedString);

                            Log.d(TAG, " cloudinary response received");
                            String signature = decryptObject.getString("signature");
                            String publicId = decryptObject.getString("public_id");
                            String apiKey = decryptObject.getString("api_key");
                            String timeStamp = decryptObject.getString("timestamp");
                            String folder = decryptObject.getString("folder");
                            String cloudinaryUrl = decryptObject.getString("cloudinary_url");

                            // These five values go to the uploader as upload options; the account
                            // URL goes to the Cloudinary constructor instead.
                            Map<String, Object> signatureParams = new HashMap<>();
                            signatureParams.put("signature", signature);
                            signatureParams.put("public_id", publicId);
                            signatureParams.put("api_key", apiKey);
                            signatureParams.put("timestamp", timeStamp);
                            signatureParams.put("folder", folder);

                            // Long.parseLong requires mMemberId to be numeric.
                            CloudinaryImageParams cloudinaryImageParams = new CloudinaryImageParams(mMemberImagePath, signatureParams, Long.parseLong(mMemberId),
                                    cloudinaryUrl);
                            // The upload runs off the main thread; onPostExecute then posts the
                            // profile with the returned URL.
                            new AsyncUpdatePatientProfileToServer(MemberProfileFragment.this).execute(cloudinaryImageParams);
                        } catch (Exception e) {

                            // Any parse, decryption or key error lands here; the dialog is closed
                            // and the save ends with an alert.
                            Log.d(TAG, "getCloudinarySignatureFromServer(): Exception occurred: " + e.toString());
                            Log.d(TAG, e.toString());
                            FirebaseCrashlytics.getInstance().recordException(e);
                            progressDialog.dismiss();
                            KeyUtils.alertMessage(getResources().getString(R.string.server_request_failure), mActivity);
                        }
                    },
                    error -> {
                        // Error handling
                        Log.d(TAG, "getCloudinarySignatureFromServer(): Error occurred: " + error.toString());
                        progressDialog.dismiss();
                        KeyUtils.alertMessage(getResources().getString(R.string.server_request_failure), mActivity);
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    // Auth header from KeyUtils.putTokenIntoHeader.
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        // The body is encrypted when Volley asks for the parameters, using the key
                        // held at that moment.
                        params.put("image_upload_cloudinary",
                                EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString()));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return params;
                }

            };
            // 30-second timeout; with a negative retry count, Volley does not resend after a
            // timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest, GET_CLOUDINARY_DATA_FROM_SERVER);

        }
    }

    /**
     * Runs updateProfile on a background thread in one of two modes, chosen by mIsSaveDataToDB. In
     * upload mode, onPostExecute posts the profile with the returned URL, or with "NA" when the
     * upload failed. In database mode, the result is ignored. The fragment is held through a
     * WeakReference, so the task itself does not keep it reachable.
     */
    private static class AsyncUpdatePatientProfileToServer extends AsyncTask<CloudinaryImageParams, String, String> {
        WeakReference<MemberProfileFragment> memberProfileFragmentWeakReference;

        AsyncUpdatePatientProfileToServer(MemberProfileFragment memberProfileFragment) {
            memberProfileFragmentWeakReference = new WeakReference<>(memberProfileFragment);
        }

        @Override
        protected String doInBackground(CloudinaryImageParams... cloudinaryImageParams) {
            Log.d(TAG, "INNER CLASS: AsyncUpdatePatientProfileToServer, doInBackground()");
            // A null argument, as in the database-mode call, is passed on as null.
            return memberProfileFragmentWeakReference.get().updateProfile(cloudinaryImageParams != null ? cloudinaryImageParams[0] : null);
        }

        @Override
        protected void onPostExecute(String imagePath) {
            MemberProfileFragment memberProfileFragment = memberProfileFragmentWeakReference.get();
            // In database mode the post has already happened, so nothing is sent again.
            if (!memberProfileFragment.mIsSaveDataToDB) {
                Log.d(TAG, "INNER CLASS: onPostExecute()");
                if (imagePath == null) {
                    imagePath = "NA";
                }
                memberProfileFragmentWeakReference.get().saveMemberProfileToServerDatabase(imagePath);
            }

        }
    }

    /**
     * Background work for AsyncUpdatePatientProfileToServer. In database mode, it writes
     * patientDetail to the local database and returns null. Otherwise, it uploads the image file
     * from the parameters with the signed options and returns the "url" entry of the upload
     * result. It returns null if the upload throws or no parameters were given.
     */
    private String updateProfile(CloudinaryImageParams cloudinaryImageParams) {
        Log.d(TAG, "updateProfile()");

        String imagePath = null;

        if (mIsSaveDataToDB) {
            // Update to DB
            mBelmelorDatabaseHelper.updateMemberProfile(patientDetail, null);
        } else if (cloudinaryImageParams != null) {
            Cloudinary cloudinary = new Cloudinary(cloudinaryImageParams.getCloudinaryUrl());

            File imageFile = new File(cloudinaryImageParams.getmImagePath());
            try {
                imagePath = (String) cloudinary.uploader().upload(imageFile, cloudinaryImageParams.getmSignatureParams())
                        .get("url");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return imagePath;
    }

    /**
     * Sends the member detail to the server.
     *
     * @param imageName Image name which to save on the server.
     */
    private void saveMemberProfileToServerDatabase(final String imageName) {

        Log.d(TAG, "saveMemberProfileToServerDatabase(): Image: " + imageName);

        // Without a symmetric key, the image value is placed in the request JSON under
        // "update_patient", and onSuccess calls back here with it once the key exchange answers.
        if (KeyUtils.getSymmetricKey() == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("update_patient", imageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            KeyUtils.updatePublicKeyToServer(mActivity, this, "update_patient", jsonObject);
        } else {
            // Built from patientDetail as filled by saveMemberProfileToPojoObject. Age, blood
            // group, weight and zone offset are added only when present: non-null age, a blood
            // group that is neither null nor the prompt text, a weight other than 0, and a
            // non-null offset.
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("patient_id", Long.valueOf(mMemberId));
                jsonObject.put("patient_phone_number", mPhoneNumber);
                jsonObject.put("patient_firstname", patientDetail.getPatientFirstName());
                jsonObject.put("patient_lastname", patientDetail.getPatientLastName());
                jsonObject.put("patient_emailid", patientDetail.getPatientEmailId());
                if (patientDetail.getPatientAge() != null) {
                    jsonObject.put("patient_age", patientDetail.getPatientAge());
                }
                String bloodGroup = patientDetail.getBloodGroup();
                if (bloodGroup != null && !bloodGroup.equalsIgnoreCase(mActivity.getResources().getString(R.string
                        .prompt_choose_blood_group))) {
                    jsonObject.put("bloodgroup", bloodGroup);
                }
                jsonObject.put("patient_dob", patientDetail.getDateOfBirth());
                jsonObject.put("sex", patientDetail.getSex());
                jsonObject.put("patient_height", patientDetail.getPatientHeight());
                if (patientDetail.getPatientWeight() != 0) {
                    jsonObject.put("patient_weight", patientDetail.getPatientWeight());
                }
                jsonObject.put("primary_patient", mIsPrimaryPatient);
                String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date());
                jsonObject.put("last_updated", time);
                jsonObject.put("city", patientDetail.getCity());
                jsonObject.put("patient_image", imageName);
                jsonObject.put("patient_system_registration_date", "2016-10-25T11:54:17.799Z");
                if (DateTimeUtils.getOtherThanISTTimeZone() != null) {
                    jsonObject.put("zone_offset", DateTimeUtils.getOtherThanISTTimeZone());
                }
                Log.d(TAG, "saveMemberProfileToServerDatabase(): JSON Object: " + jsonObject);

            } catch (JSONException e) {
                Log.d(TAG, "saveMemberProfileToServerDatabase(): Exception occurred: " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }

            //The URL where the request needs to be made
            String url;
            url = UrlConstants.POST_UPDATE_PROFILE_URL;

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
                    response -> {
                        Log.d(TAG, "saveMemberProfileToServerDatabase(): Response is: " + response);
                        // A reply of exactly "{}" means the update was refused; the user is told
                        // the name cannot be changed, and the form stays open.
                        if (response.equalsIgnoreCase("{}")) {
                            progressDialog.dismiss();
                            Toast.makeText(mActivity, "Sorry, You cannot edit " + mMemberNameEditText.getText().toString() + " as your name because it was already merged. ", Toast.LENGTH_SHORT).show();
                        } else {
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "edit_profile");
                            progressDialog.dismiss();
                            // On acceptance, the posted image value becomes patientDetail's image.
                            // The flag is set before the task starts, so the task writes
                            // patientDetail to the local database instead of uploading.
                            patientDetail.setPatientImage(imageName);
                            mIsSaveDataToDB = true;
                            // The host switches to view mode before the local write finishes, with
                            // the same patientDetail instance.
                            mSaveDetailAndShowViewModeInterface.showViewModeFragment(mMemberId, mIsPrimaryPatient, patientDetail, imageName);
                            new AsyncUpdatePatientProfileToServer(MemberProfileFragment.this).execute((CloudinaryImageParams) null);
                        }

                    },
                    error -> {
                        // Error handling
                        Log.d(TAG, "saveMemberProfileToServerDatabase(): Error is: " + error.toString());
                        progressDialog.dismiss();
                        // mProfileLinearLayout is set by initViews; the activity's content view is
                        // the fallback anchor for the snackbar.
                        if (mProfileLinearLayout != null) {
                            mKeyUtils.setSnackBar(mProfileLinearLayout, "Cannot update data due to server issue. Please try again later");
                        } else {
                            mKeyUtils.setSnackBar(getActivity().findViewById(android.R.id.content), "Cannot update data due to server issue. Please try again later");
                        }

                    }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    return KeyUtils.putTokenIntoHeader(mActivity);
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    byte[] symmetricKey = KeyUtils.getSymmetricKey();
                    try {
                        // The JSON is encrypted under the form field "update_profile"; the decrypt
                        // that follows only feeds the log.
                        String encryptString = EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString());
                        Log.d(TAG, "saveMemberProfileToServerDatabase(): Encrypted: " + encryptString);
                        params.put("update_profile", encryptString);

                        String originalString = EncodeDecodeInstance.getInstance(symmetricKey).decText(encryptString);
                        Log.d(TAG, "saveMemberProfileToServerDatabase(): Original " + originalString);

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return params;
                }

            };

            // Add the request to the RequestQueue.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 1.0F));
            // Queued without a tag, unlike the signature request.
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);

        }

    }

    private Map<String, String> getEncryptedData(JSONObject jsonObject, String tag) {
        HashMap<String, String> params = new HashMap<>();
        byte[] symmetricKey = KeyUtils.getSymmetricKey();
        try {
            String encryptString = EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString());
            params.put(tag, encryptString);

            EncodeDecodeInstance.getInstance(symmetricKey).decText(encryptString);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Needs both storage-write and camera permission. With both granted, it opens image selection
     * at once; otherwise, a snackbar's action asks the activity for them with request code 111.
     */
    private void checkCameraAndStoragePermission() {

        Log.d(TAG, "checkCameraAndStoragePermission(): checkCameraAndStoragePermission called");

        String[] permissionsRequired = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        if (EasyPermissions.hasPermissions(getContext(), permissionsRequired)) {
            // Have permission, do the thing!
            launchCamera();
        } else {
            // Ask for both permissions
            Runnable runnable = () -> ActivityCompat.requestPermissions(mActivity, permissionsRequired, 111);
            // Kept so checkSnackBarVisibility can dismiss it.
            mSnackBar = mKeyUtils.showSnackBarWithActionButton(runnable, mScrollView, mActivity.getResources().getString(R
                    .string.camera_permission));

        }

    }

    private void launchCamera() {

        Log.d(TAG, "launchCamera()");
        ImageSelection.onSelectImageClick(mActivity);
    }

    /**
     * Called back after KeyUtils.updatePublicKeyToServer succeeds. The tag says which save step to
     * resume, and requestParams carries the value stored for it.
     */
    @Override
    public void onSuccess(JSONObject response, JSONObject requestParams, String tag) throws JSONException {

        if (tag.equalsIgnoreCase("cloudnary_upload")) {
            getCloudinarySignatureFromServer(requestParams.getString("public_id"));
        } else if (tag.equalsIgnoreCase("update_patient")) {
            saveMemberProfileToServerDatabase(requestParams.getString("update_patient"));
        }

    }

    /**
     * Either failure closes the progress dialog; a failed signature step shows an alert, and any
     * other tag shows a snackbar.
     */
    @Override
    public void onFailure(VolleyError error, JSONObject requestParams, String tag) {

        if (tag.equalsIgnoreCase("cloudnary_upload")) {
            progressDialog.dismiss();
            KeyUtils.alertMessage(getResources().getString(R.string.server_request_failure), mActivity);
        } else {
            progressDialog.dismiss();
            if (mProfileLinearLayout != null) {
                mKeyUtils.setSnackBar(mProfileLinearLayout, "Cannot update data due to server issue. Please try again later");
            } else {
                mKeyUtils.setSnackBar(getActivity().findViewById(android.R.id.content), "Cannot update data due to server issue. Please try again later");
            }

        }

    }

    /**
     * Implemented by the host activity (enforced by the cast in onCreate) and called once the
     * server accepts the update, with the saved details and image value.
     */
    public interface SaveDetailAndShowViewModeInterface {

        void showViewModeFragment(String memberId, boolean isPrimaryPatient, PatientDetail patientDetail, String imageName);
    }

    /**
     * Replaces the member id used by later loads and saves, such as the reload in onHiddenChanged.
     */
    public void receiveMemberId(String memberId) {
        Log.d(TAG, "receiveMemberId(): MemberId: " + memberId);
        mMemberId = memberId;
    }

    /**
     * This is a static method which return the fragment instance.
     *
     * @param memberId    id of member which is to be shown in this UI.
     * @param phoneNumber Phone number of member which is to be display on this fragment.
     * @return MemberProfileFragment
     */
    public static MemberProfileFragment newInstance(String memberId, String phoneNumber) {

        Log.d(TAG, "newInstance(): newInstance called");

        // Arguments are restored when the system re-creates the fragment, unlike constructor
        // parameters.
        Bundle bundle = new Bundle();
        MemberProfileFragment memberProfileFragment = new MemberProfileFragment();
        bundle.putString(KEY_MEMBER_ID, memberId);
        bundle.putString(KEY_PHONE_NUMBER, phoneNumber);
        memberProfileFragment.setArguments(bundle);
        return memberProfileFragment;

    }

    public interface SendProfilePicToServer {

        void sendCloudImageToViewFragment(String imageUrl);
    }

    // Validates the input and fills the patient detail object
    private boolean saveMemberProfileToPojoObject() {
        // Returns true only after filling patientDetail. On false, the caller does nothing more.
        // The checks run in order (empty name, name under three characters, then the address
        // rule), and each failure shows a snackbar. Being offline shows the offline layout
        // instead.
        Log.d(TAG, "saveMemberProfileToPojoObject(): Create Pojo object having patient detail");
        int messageId;

        if (mMemberNameEditText.getText().toString().trim().equals("")) {
            messageId = R.string.text_for_valid_name;
            mKeyUtils.setSnackBar(mScrollView, getString(messageId));
        } else if (mMemberNameEditText.getText().toString().trim().length() < 3) {
            messageId = R.string.text_for_minimum_three_character_required_name;
            mKeyUtils.setSnackBar(mScrollView, getString(messageId));
        } else if (!(mMemberEmailId.getText().toString().equals("")) && !KeyUtils.isEmailValid(mMemberEmailId.getText().toString().trim())
                || !isStartWithDot(mMemberEmailId.getText().toString().trim())) {
            // By operator precedence, the address is rejected when it is non-empty and fails
            // KeyUtils.isEmailValid, or when it starts with ".", "-" or "_"; an empty address
            // passes both.
            messageId = R.string.text_for_valid_email;
            mKeyUtils.setSnackBar(mScrollView, getString(messageId));
        } else {


            if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
                setInternetLayoutVisibility(true);
                return false;
            } else {
                setInternetLayoutVisibility(false);

                // Shown only after validation and the connectivity check pass; each server result
                // path dismisses it.
                progressDialog = ProgressDialog.show(mActivity, "", getResources().getString(R.string.please_wait));

                patientDetail.setPatientPhoneNumber(mPhoneNumber);
                patientDetail.setPatientFirstName(mMemberNameEditText.getText().toString());
                // The whole name goes into the first name; the last name is always null.
                patientDetail.setPatientLastName(null);
                String email = mMemberEmailId.getText().toString().trim();

                if (!email.equals(""))
                    patientDetail.setPatientEmailId(email);
                else
                    patientDetail.setPatientEmailId(null);

                // The spinner position itself becomes the blood group code, so position 3 gives
                // "3"; position 0, the first entry, means none.
                if (mMemberBloodGroup.getSelectedItemPosition() != 0) {
                    int positionBloodGroup = mMemberBloodGroup.getSelectedItemPosition();
                    patientDetail.setBloodGroup(String.valueOf(positionBloodGroup));
                } else
                    patientDetail.setBloodGroup(null);

                // First character of the localised male or female string; any state other than the
                // male button being checked gives the female letter.
                String sex = mMemberGender.getCheckedRadioButtonId() == R.id.male_member ?
                        mActivity.getString(R.string.male).substring(0, 1) : mActivity.getString(R.string
                        .female).substring(0, 1);

                patientDetail.setSex(sex);


                String dateOfBirth = mMemberDateOfBirth.getText().toString().trim();
                // The same empty markers as in the date click (empty, "NA" or "null") mean no
                // birth date and no age.
                if (!dateOfBirth.equals("") && !dateOfBirth.equalsIgnoreCase("NA") && !dateOfBirth
                        .equalsIgnoreCase("null")) {
                    patientDetail.setDateOfBirth(dateOfBirth);
                    // An age of "0" (see calculateAge) is sent as no age.
                    String age = calculatePatientAge(dateOfBirth);
                    if (!age.equals("0")) {
                        patientDetail.setPatientAge(age);
                    } else {
                        patientDetail.setPatientAge(null);
                    }

                } else {
                    patientDetail.setDateOfBirth(null);
                    patientDetail.setPatientAge(null);
                }

                String cityName = mMemberPlace.getText().toString().trim();
                if (!cityName.equals(""))
                    patientDetail.setCity(cityName);
                else
                    patientDetail.setCity(null);


                String heightInCms = mMemberHeightInCms.getText().toString();
                String heightInMm = mMemberHeightInMm.getText().toString();

                // Both fields empty gives height 0. In millimetre mode the parts are combined, so
                // "175" and "5" give 1755; otherwise the centimetre text is stored as is, so "170"
                // gives 170.
                if (heightInCms.equals("") && heightInMm.equals("")) {
                    patientDetail.setPatientHeight(0);
                } else if (mHeight >= 450) {
                    // convert height into mm;
                    long height = convertCmAndMmIntoMm(heightInCms, heightInMm);
                    patientDetail.setPatientHeight(height);
                } else
                    patientDetail.setPatientHeight(Long.parseLong(heightInCms));


                String weightInKg = mMemberWeightInKg.getText().toString();
                String weightInGm = mMemberWeightInGm.getText().toString();

                // Weight is stored in grams. Both fields empty gives 0, and grams alone gives that
                // number. Otherwise the result is kilograms times 1000 plus grams, so "72" and
                // "500" give 72500.
                if (weightInKg.equals("") && weightInGm.equals("")) {
                    patientDetail.setPatientWeight(0);
                } else if (weightInKg.equals("")) {
                    patientDetail.setPatientWeight(Long.parseLong(weightInGm));
                } else {
                    long weight = convertKgAndGmIntoGms(weightInKg, weightInGm);
                    patientDetail.setPatientWeight(weight);
                }
                // The local path and the stored cloud value go in unchanged; the image is replaced
                // only after a successful post.
                patientDetail.setPhotoUriLocal(mLocalPhotoUri);
                patientDetail.setPatientImage(cloudPhotoUri);
                // Requires a numeric member id.
                patientDetail.setPatientId(Long.parseLong(mMemberId));
                return true;
            }
        }

        return false;
    }

    /**
     * Centimetres times 10 plus the optional millimetre digit: ("175", "") gives 1750, and ("175",
     * "5") gives 1755. The centimetre text must be numeric.
     */
    private long convertCmAndMmIntoMm(String heightInCms, String heightInMm) {

        long mm;

        if (heightInMm == null || heightInMm.equals(""))
            mm = Integer.parseInt(heightInCms) * 10;
        else
            mm = ((Integer.parseInt(heightInCms) * 10) + Integer.parseInt(heightInMm));

        return mm;

    }

    /**
     * Kilograms times 1000 plus optional grams, computed in int before widening: ("72", "") gives
     * 72000, and ("72", "500") gives 72500. The kilogram filter caps the first part at 200, which
     * is 200000 grams.
     */
    private long convertKgAndGmIntoGms(String weightInKg, String weightInGm) {

        long gms;

        if (weightInGm.equals(""))
            gms = Integer.parseInt(weightInKg) * 1000;
        else
            gms = (Integer.parseInt(weightInKg) * 1000) + Integer.parseInt(weightInGm);

        return gms;

    }

    private void showDatePicker(String year, String month, String day) {

        Log.d(TAG, "showDatePicker(): Year: " + year + ", Month: " + month + ", Day: " + day);
        // Launch Date Picker Dialog
        int mYear;
        int mMonth;
        int mDay;
        // null parts open the picker on today. Otherwise the parts are parsed, and the month is
        // lowered by one because DatePickerDialog takes 0-based months.
        if (year == null || month == null || day == null) {
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            mYear = Integer.parseInt(year);
            mMonth = Integer.parseInt(month) - 1;
            mDay = Integer.parseInt(day);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, dateSetListener, mYear, mMonth, mDay);
        DateTime date = new DateTime().minusYears(100);
        // Selectable dates run from 100 years before now up to now, both given as epoch
        // milliseconds.
        datePickerDialog.getDatePicker().setMinDate(date.getMillis());
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    private String calculatePatientAge(final String dateOfBirth) {

        Log.d(TAG, "calculatePatientAge(): DateOfBirth is: " + dateOfBirth);
        String patientAge;
        String patientDOB = dateOfBirth;
        // Expects at least three numeric parts separated by "-", in year, month, day order.
        String[] dobStrings = patientDOB.split("-");

        // The stored month is 1-based, so 1 is subtracted for the 0-based calendar. calculateAge
        // adds it back before comparing against its own 1-based current month.
        Calendar calendar = new GregorianCalendar(Integer.parseInt(dobStrings[0]), Integer.parseInt(dobStrings[1]) - 1, Integer.parseInt(dobStrings[2]));
        // Compared against a fresh calendar for the current moment.
        patientAge = calculateAge(calendar, new GregorianCalendar());
        return patientAge;
    }

    /**
     * Returns whole years as text, "." followed by months when under a year, or "0". The negative
     * values in years mark cases for the switch. -1 is a later year with the birthday not yet
     * reached and today's day past the birth day. -4 is the same but with today's day on or before
     * the birth day. -2 is the same calendar year with a later month and the day reached. -3 and 0
     * cover the remaining same-year cases, and both give "0".
     */
    private String calculateAge(Calendar calendarBirth, Calendar calendarCurrentDate) {

        int currentMonth = calendarCurrentDate.get(Calendar.MONTH) + 1;
        int currentYear = calendarCurrentDate.get(Calendar.YEAR);

        int monthBirth = calendarBirth.get(Calendar.MONTH) + 1;
        int yearsBirth = calendarBirth.get(Calendar.YEAR);
        int dateBirth = calendarBirth.get(Calendar.DATE);

        int dateCurrent = calendarCurrentDate.get(Calendar.DATE);

        int monthNow;
        int yearsNow;

        int years = 0;
        int months = 0;

        if (currentYear > yearsBirth) {
            // Birthday reached this year, so the age is the plain year difference: born month 5
            // day 10, now month 7 day 1, twenty years later, gives "20".
            if (currentMonth > monthBirth || (currentMonth == monthBirth && dateCurrent >= dateBirth)) {
                yearsNow = currentYear - yearsBirth;
                years = yearsNow;
            } else {
                if (dateBirth >= dateCurrent)
                    years = -4;
                else
                    years = -1;
            }
        } else {
            if (currentMonth > monthBirth) {
                if (dateBirth <= dateCurrent)
                    years = -2;
                else
                    years = -3;
            } else {
                if (dateBirth > dateCurrent) {
                    years = 0;
                } else
                    years = -3;
            }
        }

        switch (years) {
            case -1:
                // Example: born month 10 day 5 in the previous year, now month 3 day 10, gives
                // years 0 and months 12 - 10 + 3 = 5, so the result is ".5".
                monthNow = 12 - monthBirth;
                monthNow = monthNow + currentMonth;
                yearsNow = currentYear - yearsBirth - 1;
                years = yearsNow;
                months = monthNow;
                break;
            case -2:
                // Same year: born month 2 day 5, now month 6 day 10, gives 4 months, so ".4".
                monthNow = currentMonth - monthBirth;
                months = monthNow;
                break;
            case -3:
                years = 0;
                break;
            case -4:
                // One month fewer than case -1, because the birth day of the month has not been
                // reached. Born month 10 day 20 last year, now month 3 day 15, gives 12 - 10 + 2 =
                // 4 months. The birth month itself, with the day not yet reached, gives 11.
                monthNow = currentMonth - 1;
                monthNow = 12 - monthBirth + monthNow;
                yearsNow = currentYear - yearsBirth - 1;
                years = yearsNow;
                months = monthNow;
                break;

        }

        String calculatedAge;

        // Months are shown only when the whole-year count is 0, so the leftover months of an adult
        // never appear.
        if (years > 0) {
            calculatedAge = String.valueOf(years);
        } else if (months > 0) {
            calculatedAge = "." + months;
        } else {
            calculatedAge = "0";
        }
        return calculatedAge;

    }

    /**
     * DatePicker Dialog for user can easily select date from the Dialog
     */
    DatePickerDialog.OnDateSetListener dateSetListener = (view1, year, monthOfYear, dayOfMonth) -> {
        // Display Selected date in textbox
        String dob = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // Writes year-month-day with the month made 1-based and no zero padding, so month index 6
        // and day 4 end in "-7-4"; the load and the date click read this form back.
        mMemberDateOfBirth.setText(dob);
    };

    @Override
    public void onFocusChange(View view, boolean isHasFocus) {
        // Each height or weight field hides its hint and shows its unit label while focused. On
        // losing focus, an empty field gets its hint back and hides the label, while a filled
        // field keeps the label.
        switch (view.getId()) {
            case R.id.member_height:
                Log.d(TAG, "onFocusChange hasFocus of Height filed" + isHasFocus);
                if (isHasFocus) {
                    mMemberHeightInCms.setHint("");
                    mMemberHeightInCmsTextView.setVisibility(View.VISIBLE);
                } else if (mMemberHeightInCms.getText().toString().equals("")) {
                    mMemberHeightInCmsTextView.setVisibility(View.INVISIBLE);
                    mMemberHeightInCms.setHint(R.string.prompt_height);
                }
                break;
            case R.id.member_height_in_mm:
                Log.d(TAG, "onFocusChange hasFocus of Height in mm filed" + isHasFocus);
                if (isHasFocus) {
                    mMemberHeightInMm.setHint("");
                    mMemberHeightInMmTextView.setVisibility(View.VISIBLE);
                } else if (mMemberHeightInMm.getText().toString().equals("")) {
                    mMemberHeightInMmTextView.setVisibility(View.INVISIBLE);
                    mMemberHeightInMm.setHint(R.string.prompt_height_in_mm);
                }
                break;
            case R.id.member_weight_kg:
                Log.d(TAG, "onFocusChange hasFocus of Weight(KG) filed" + isHasFocus);
                if (isHasFocus) {
                    // The weight hints become a single space rather than empty while focused.
                    mMemberWeightInKg.setHint(" ");
                    mMemberWeightInKgsTextView.setVisibility(View.VISIBLE);
                } else if (mMemberWeightInKg.getText().toString().equals("")) {
                    mMemberWeightInKgsTextView.setVisibility(View.INVISIBLE);
                    mMemberWeightInKg.setHint(R.string.prompt_weight);
                }
                break;
            case R.id.member_weight_gm:
                Log.d(TAG, "onFocusChange hasFocus of Weight(GM) filed" + isHasFocus);
                if (isHasFocus) {
                    mMemberWeightInGm.setHint(" ");
                    mMemberWeightInGmTextView.setVisibility(View.VISIBLE);
                } else if (mMemberWeightInGm.getText().toString().equals("")) {
                    mMemberWeightInGmTextView.setVisibility(View.INVISIBLE);
                    mMemberWeightInGm.setHint(R.string.prompt_weight_in_gm);
                }
                break;
        }
    }

    /**
     * Accepts an edit only if the text it would produce parses as an integer within the bounds,
     * which may be given in either order. With 1..200, "20" followed by "5" would give 205 and is
     * refused, "0" alone is refused, and "150" is accepted.
     */
    public class InputFilterMinMax implements InputFilter {
        private int min;
        private int max;

        private InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        private boolean isInRange(int bound1, int bound2, int value) {
            return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Rebuilds the field text as it would be after the edit: the replaced range is
                // removed, then the whole source is inserted at the cursor.
                String input = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
                // Add the new string in
                input = input.substring(0, dstart) + source.toString() + input.substring(dstart);
                int inputInt = Integer.parseInt(input);
                // Returning null keeps the edit, and "" drops the inserted text. When a deletion
                // empties the field, parsing fails and "" is returned, which matches the deletion
                // itself, so clearing the field still works.
                if (isInRange(min, max, inputInt))
                    return null;
            } catch (NumberFormatException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return "";
        }

    }

    /**
     * True when no stored member's full name equals the given name after removing all whitespace
     * and ignoring case, so "Ab Cd" matches "ABCD". A null list counts as new.
     */
    private boolean isNewMember(String memberName) {
        Log.d(TAG, "isNewMember(): FullName: " + memberName);
        boolean isNewMember = true;
        List<PatientDetail> patientDetailList = mBelmelorDatabaseHelper.getAllMemberPatientNameAndId();
        if (patientDetailList != null) {
            for (int i = 0; i < patientDetailList.size(); i++) {
                Boolean isCasePatientNameExist = ((patientDetailList.get(i).getFullName().trim().replaceAll("\\s+", "")).equalsIgnoreCase(memberName.trim().replaceAll("\\s+", "")));
                if (isCasePatientNameExist) {
                    isNewMember = false;
                    break;
                }
            }
        }
        return isNewMember;
    }

    /**
     * Returns false when the address starts with ".", "-" or "_", and true otherwise, including
     * for empty text.
     */
    private boolean isStartWithDot(String emailId) {
        if (emailId.startsWith(".") || emailId.startsWith("-") || emailId.startsWith("_"))
            return false;

        return true;
    }

    /**
     * Splits the stored height and weight into the form fields and fixes the height mode. Height 0
     * clears the field and hides the millimetre part. A height of 450 or more fills centimetres
     * and the millimetre digit, so 1755 gives 175 and 5. Smaller values fill centimetres directly,
     * so 170 stays 170. The centimetre field is limited to 1..250 in every case.
     */
    private void setHeightAndWeight(@NonNull Cursor cursor) {

        mHeight = cursor.getInt(cursor.getColumnIndex("height"));
        boolean isMmValue = mHeight >= 450;

        if (mHeight == 0) {
            mMemberHeightInCmsTextView.setVisibility(View.INVISIBLE);
            mMemberHeightInCms.setText("");
            mMemberHeightInCms.setError(null);
            mMemberHeightInCms.setHint(getResources().getString(R.string.prompt_height));
            mMemberHeightInMmTextView.setVisibility(View.INVISIBLE);
            mHeightView.setVisibility(View.INVISIBLE);
            mMemberHeightInMm.setVisibility(View.INVISIBLE);
            mMemberHeightInMm.setText("");
            mMemberHeightInCms.setFilters(new InputFilter[]{new InputFilterMinMax(1, 250), new InputFilter.LengthFilter
                    (3)});
        } else {
            int cms = getCmsFromHeight(mHeight);
            mMemberHeightInCms.setError(null);
            mMemberHeightInCmsTextView.setVisibility(View.VISIBLE);
            mMemberHeightInCms.setText(String.valueOf(cms));

            if (isMmValue) {

                // The cm field allows up to 250, as in centimetre mode.
                mMemberHeightInCms.setFilters(new InputFilter[]{new InputFilterMinMax(1, 250), new InputFilter.LengthFilter
                        (3)});
                int mm = getMmFromHeight(mHeight);
                // A whole-centimetre value such as 1750 leaves the millimetre field empty with its
                // hint, but still visible.
                if (mm != 0) {
                    mMemberHeightInMmTextView.setVisibility(View.VISIBLE);
                    mMemberHeightInMm.setText(String.valueOf(mm));
                    mHeightView.setVisibility(View.VISIBLE);
                } else {
                    mMemberHeightInMm.setText("");
                    mHeightView.setVisibility(View.VISIBLE);
                    mMemberHeightInMmTextView.setVisibility(View.INVISIBLE);
                    mMemberHeightInMm.setHint(getResources().getString(R.string.prompt_height_in_mm));
                }

                mMemberHeightInMm.setVisibility(View.VISIBLE);
            } else {
                mMemberHeightInMmTextView.setVisibility(View.INVISIBLE);
                mMemberHeightInMm.setVisibility(View.INVISIBLE);
                mHeightView.setVisibility(View.INVISIBLE);
                mMemberHeightInMm.setText("");
                mMemberHeightInCms.setFilters(new InputFilter[]{new InputFilterMinMax(1, 250), new InputFilter.LengthFilter
                        (3)});
            }
        }

        // Weight is stored in grams: 72500 fills 72 kg and 500 g, 500 fills only the grams field,
        // and null or "0" clears both.
        String weight = cursor.getString(cursor.getColumnIndex("weight"));

        if (weight == null || weight.equals("0")) {
            mMemberWeightInKgsTextView.setVisibility(View.INVISIBLE);
            mMemberWeightInGmTextView.setVisibility(View.INVISIBLE);
            mMemberWeightInKg.setText("");
            mMemberWeightInKg.setHint(getResources().getString(R.string.prompt_weight));
        } else {
            String kgs = String.valueOf(getKgsFromWeight(weight));

            if (kgs.equals("0") || kgs.equals("")) {
                mMemberWeightInKgsTextView.setVisibility(View.INVISIBLE);
                mMemberWeightInKg.setText("");
                mMemberWeightInKg.setHint(getResources().getString(R.string.prompt_weight));
            } else {
                mMemberWeightInKgsTextView.setVisibility(View.VISIBLE);
                mMemberWeightInKg.setText(kgs);
            }

            String gm = String.valueOf(getGmsFromWeight(weight));

            if (gm.equals("0") || gm.equals("")) {
                mMemberWeightInGmTextView.setVisibility(View.INVISIBLE);
            } else {
                mMemberWeightInGmTextView.setVisibility(View.VISIBLE);
                mMemberWeightInGm.setText(gm);
                // Returning here keeps the grams text; every other path falls through and clears
                // the grams field.
                return;
            }

        }
        mMemberWeightInGm.setText("");
        mMemberWeightInGm.setHint(getResources().getString(R.string.prompt_weight_in_gm));


    }

    /**
     * Integer division, so 72500 gives 72.
     */
    private int getKgsFromWeight(String weight) {
        long weightInLong = Long.parseLong(weight);
        return (int) (weightInLong / 1000);
    }

    /**
     * Remainder, so 72500 gives 500.
     */
    private int getGmsFromWeight(String weight) {
        long weightInLong = Long.parseLong(weight);
        return (int) (weightInLong % 1000);
    }

    /**
     * Last digit of a millimetre height, so 1755 gives 5.
     */
    private int getMmFromHeight(int height) {
        return height % 10;
    }

    /**
     * Below 450 the value is already in centimetres and is returned unchanged; 1755 gives 175.
     */
    private int getCmsFromHeight(int height) {
        if (height >= 450)
            return height / 10;
        return height;
    }
}
