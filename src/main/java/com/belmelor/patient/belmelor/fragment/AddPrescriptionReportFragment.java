package com.belmelor.patient.belmelor.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.adapter.SlidingImageAdapter;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.photopicker.activity.PickImageActivity;
import com.belmelor.patient.belmelor.service.GetNotificationService;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.viewpagerindicator.CirclePageIndicator;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * fragment Class for Adding the Prescriptions or reports.
 */
public class AddPrescriptionReportFragment extends Fragment implements View.OnClickListener, BackPressInterFace {
    private static final String PRESCRIPTION_DETAILS = "PrescriptionDetails";
    private static final String IMAGE_PATH = "image_path";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_IS_IMAGE_SAVED_IN_APP_FOLDER = "image_saved_in_app_folder";
    private static final String TAG = AddPrescriptionReportFragment.class.getSimpleName();
    private static final int ONE_THOUSAND_TWENTY_FOUR = 1024;
    private static final int EOF = -1;
    /**
     * Request codes must differ from each other and from 1001 used for the image picker, because
     * onActivityResult dispatches on them.
     */
    private static final int CAMERA_REQUEST_CODE = 987;
    private static final int REQUEST_FOR_PDF = 122;
    /**
     * 4 × 1024 = 4096-byte copy buffer.
     */
    private static final int DEFAULT_BUFFER_SIZE = ONE_THOUSAND_TWENTY_FOUR * 4;
    private EditText mDoctorNameView;
    private EditText mDateTimeView;
    private CirclePageIndicator mPagerIndicator;
    private Activity mActivity;
    private ViewPager mViewPager;
    private Button mPrescriptionView;
    private Button mReportView;
    private Button mSelectMemberView;
    private ImageView mCameraView;
    private ImageView mDotImageview;
    private FirebaseAnalytics mFireBaseAnalytics;
    private PatientDetail mPatientDetail;
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private int mPrescriptionOrReport;
    private String mMemberId;
    private RelativeLayout mAddRecordsRelativeLayout;
    private CardView mDoctorNameCardView;
    private long mDoctorId;
    private ArrayList<CharSequence> mSelectedImagePathList;
    private ArrayList<CharSequence> mCloudinaryImageNameList;
    private boolean mIsFirstPatient;
    private long mDateInMillis;
    private Menu mMenu;
    private String mUpdateDtm;
    private String mPrimaryPatientId;
    private long mCurrentTime;
    private ExecutorService mExecutorService;
    private View mView;
    private KeyUtils keyUtils;
    private Uri imageUri;
    private RelativeLayout mParentLayout;
    private ProgressDialog mProgressDialog;
    private String mPrescriptionReportDate;

    private ArrayList<CharSequence> mImagePathFromAppFolder = new ArrayList<>();
    private ArrayList<CharSequence> mCompressImageList;

    private boolean isSubmitButtonClicked;
    private boolean isSizeEqual = false;

    private boolean mIsImageSavedInAppFolder;
    private DashboardActivityInterface mDashboardActivityInterface;
    private ThreadHandler mThreadHandler;
    private List<Future<?>> mFutureList = new ArrayList<>();

    public boolean isComingFromDoctorList = false;

    /**
     * A public static method to attach the current Image Values to the fragment's bundle.
     *
     * @param patientDetail - {@link PatientDetail} containing Current Member's details
     * @param mImagePath    - {@link CharSequence} containing Image to be added (Initially taken from gallery
     *                      or camera)
     * @param memberId      - {@link String} containing the current MemberId
     * @return - returns a new instance of the fragment
     */
    public static AddPrescriptionReportFragment newInstance(PatientDetail patientDetail, ArrayList<CharSequence> mImagePath,
                                                            String memberId, boolean isImageSavedInAppFolder) {
        Log.d(TAG, "newInstance(), MemberId: " + memberId + ", PatientDetail: " + patientDetail);
        Bundle args = new Bundle();
        AddPrescriptionReportFragment fragment = new AddPrescriptionReportFragment();
        args.putParcelable(PRESCRIPTION_DETAILS, patientDetail);
        args.putCharSequenceArrayList(IMAGE_PATH, mImagePath);
        args.putString(KEY_MEMBER_ID, memberId);
        args.putBoolean(KEY_IS_IMAGE_SAVED_IN_APP_FOLDER, isImageSavedInAppFolder);
        fragment.setArguments(args);
        return fragment;
    }

    private static void copy(InputStream input, OutputStream output) throws IOException {
        Log.d(TAG, "copy()");
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n = 0;
        // read() returns -1 only at end of stream. Any other count, including 0, is written and
        // the loop goes on.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * DateSet Listener is called to set the Date Text on the Edit Text when any date value is selected on the
     * Date Picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based, so 1 is added. The text has no zero padding and must
            // stay as three dash-separated parts, because the calendar click handler splits it on
            // "-".
            String date = year + "-" + (month + 1) + "-" + dayOfMonth;
            mDateTimeView.setText(date);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        mExecutorService = Executors.newCachedThreadPool();
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());
        //retrieving the arguments that came along with the Bundle.
        if (getArguments() != null) {
            mPatientDetail = (PatientDetail) getArguments().get(PRESCRIPTION_DETAILS);
            mMemberId = getArguments().getString(KEY_MEMBER_ID);
            mIsImageSavedInAppFolder = getArguments().getBoolean(KEY_IS_IMAGE_SAVED_IN_APP_FOLDER);
            mSelectedImagePathList = getArguments().getCharSequenceArrayList(IMAGE_PATH);

            mCompressImageList = new ArrayList<>();

            //checking if the list is not null and calling compressAndSaveImage for compression.
            if (mSelectedImagePathList != null && mSelectedImagePathList.size() > 0 &&
                    !KeyUtils.getExtension(mSelectedImagePathList.get(0).toString()).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
                compressAndSaveImage();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach()");
        mActivity = (Activity) context;
        mDashboardActivityInterface = (DashboardActivityInterface) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        //returning the View so that it can be visualized on the UI.
        View view = inflater.inflate(R.layout.add_prescription_report_fragment, container, false);
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        setHasOptionsMenu(true);
        initViews(view);
        viewSelection();
        return view;
    }

    @Override
    public void onCreateOptionMenuHandle() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        mMenu = menu;
    }

    /**
     * function to initialise the views and write the code to how those views respond to a
     * particular input.
     *
     * @param view - {@link View} of the XML File attached to this fragment class
     */
    private void initViews(View view) {
        Log.d(TAG, "initViews()");
        //Creating a Drawable object for the Calendar that will appear in the Edit Text
        //after some action Performed. [No Usage Yet]
        Drawable calendar = ContextCompat.getDrawable(mActivity, R.drawable.ic_date_picker);
        int height = getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
        int width = getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
        calendar.setBounds(0, 0, width, height);

        //Creating a Drawable objectto add the Bottom Line to the Edit Texts so that a separated
        //line is visualised instead of a complete field box.[No Usage Yet]
        Drawable bottomLine = ContextCompat.getDrawable(mActivity, R.drawable.text_bottom_line);
        bottomLine.setBounds(0, 0, 1500, getResources().getDimensionPixelOffset(R.dimen.spacing_normal_8dp));
        mDoctorNameCardView = view.findViewById(R.id.doctor_name_card_view);
        mDoctorNameCardView.setVisibility(View.GONE);
        //Initializing the ViewPager object and adding the CirclePageIndicator that will work in
        // synchronization with the Sliding Image Adapter attached to the Pager.
        mViewPager = view.findViewById(R.id.viewPager);
        mPagerIndicator = view.findViewById(R.id.indicator);
        updateImageToAdapter();
        //writing the click listener next to the buttons.
        mPrescriptionView = view.findViewById(R.id.prescription_btn);
        mPrescriptionView.setOnClickListener(this);
        mReportView = view.findViewById(R.id.reports_btn);
        mReportView.setOnClickListener(this);
        mSelectMemberView = view.findViewById(R.id.select_a_member_btn);
        mSelectMemberView.setOnClickListener(this);
        mCameraView = view.findViewById(R.id.camra_for_prescription_report);
        mCameraView.setOnClickListener(this);
        mDateTimeView = view.findViewById(R.id.calender);
        mDateTimeView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(mActivity, R.drawable.ic_date_picker), null);
        mDateTimeView.setKeyListener(null);
        mDateTimeView.setFocusable(false);
        mDateTimeView.setOnClickListener(this);
        mDoctorNameView = view.findViewById(R.id.doctor_name);
        mDoctorNameView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                null, AppCompatResources.getDrawable(mActivity, R.drawable.ic_person_name), null);
        mDoctorNameView.setKeyListener(null);
        mDoctorNameView.setFocusable(false);
        mDoctorNameView.setOnClickListener(this);
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (!Character.isAlphabetic(source.charAt(i)) && !Character.isSpaceChar(source.charAt(i))) {
                    return source.toString().substring(0, i);
                }
            }
            return null;
        };
        mDotImageview = view.findViewById(R.id.dot_image);
        hideFocusAndKeyboard();
        mView = view.findViewById(R.id.add_prescription_report_internet_layout);
        Button tryAgain = view.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);
        keyUtils = new KeyUtils(mActivity);
        mAddRecordsRelativeLayout = view.findViewById(R.id.add_records_relative_layout);
        mParentLayout = view.findViewById(R.id.add_record_top_layout);
    }

    /**
     * function to make sure that if the doctor name or the MemberName is not been able to propagate after
     * Clicking from the UI -> [Doctor/Member/Date Name/Details] fields. The focus is Auto redirected to a
     * dot View in this case to focus upon so that the Soft Keyboard automatically hides on interaction
     * with dot View and can help on visualizing the respective errors that are displayed after the user has
     * Submitted the Data from the UI.
     */
    private void hideFocusAndKeyboard() {
        Log.d(TAG, "hideFocusAndKeyboard()");
        // Moving focus to the dot view takes it off the text fields, so the keyboard can be
        // hidden.
        mDotImageview.requestFocus();
        mDotImageview.setFocusable(true);
        mDotImageview.setFocusableInTouchMode(true);
        KeyUtils.hideSoftKeyboard(mActivity, mSelectMemberView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(), RequestCode: " + requestCode + ", ResultCode: " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001 && data != null && data.getExtras() != null) {
                ArrayList<String> imagePathList = data.getExtras().getStringArrayList("KEY_DATA_RESULT");
                ArrayList<String> imagePath = new ArrayList<>();
                if (imagePathList != null) {
                    for (int size = 0; size < imagePathList.size(); size++) {
                        File imgFile = new File(imagePathList.get(size));
                        if (imgFile.exists()) {
                            imagePath.add(Uri.fromFile(imgFile).toString());
                        }
                    }
                    imagePathList.clear();
                    mSelectedImagePathList.addAll(imagePath);
                    imagePath.clear();
                    mIsImageSavedInAppFolder = false;
                    getImageListAndCompress();
                }
            }

            if (requestCode == CAMERA_REQUEST_CODE) {
                // imageUri was set in dispatchTakePictureIntent, and the camera wrote the photo
                // into the app's own pictures folder, so no copy is needed.
                mIsImageSavedInAppFolder = true;
                mSelectedImagePathList.add(imageUri.toString());
                getImageListAndCompress();
            }

            if (requestCode == REQUEST_FOR_PDF) {
                if (mDashboardActivityInterface != null) {
                    mDashboardActivityInterface.getSelectedPdfPath(data);
                }
            }
        }
    }

    private void getImageListAndCompress() {
        Log.d(TAG, "getImageListAndCompress()");
        if (mSelectedImagePathList != null) {
            updateImageToAdapter();
        }
        compressAndSaveImage();
    }

    /**
     * function to show the pager indicator for the selected images and attach it to the view pager.
     */
    private void addSlidingImages() {
        Log.d(TAG, "addSlidingImages()");
        isPagerIndicatorRequired();
        mPagerIndicator.setViewPager(mViewPager);
        final float density = getResources().getDisplayMetrics().density;
        // The indicator radius is 5 dp in pixels. At density 3, this is 15 px.
        mPagerIndicator.setRadius(density * 5);
    }

    /**
     * function to add the Alert Dialog on the click of Submit action performed on the UI [when not all the form fields
     * are properly filled and user tries to submit it]
     */
    private void alertDialog() {
        Log.d(TAG, "alertDialog()");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(mActivity.getResources().getString(R.string.alert));
        // Once a member is known, the alert asks for the remaining details. Otherwise it asks the
        // user to pick a member.
        if (mIsFirstPatient || mPatientDetail != null || mMemberId != null) {
            alertDialog.setMessage(getResources().getString(R.string.alert_text_to_fill_detail));
        } else {
            alertDialog.setMessage(getResources().getString(R.string.please_select_member));
        }
        alertDialog.setCancelable(false).setPositiveButton(android.R.string.yes,
                (dialog, paramInt) -> alertDialog.setCancelable(true)).setCancelable(true);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * This method is called to show the DatePickerDialog.
     * It takes the current date as the default date to show in the picker.
     * The selected date will be visible on the EdiText
     *
     * @param year  The year that is got from the EditText.
     * @param month The month that is got from the EditText.
     * @param day   The day that is got from the EditText.
     */

    private void showDatePicker(String year, String month, String day) {
        Log.d(TAG, "showDatePicker(), Year: " + year + ", Month: " + month + "Day: " + day);
        Calendar calendar = Calendar.getInstance();
        int yearValue = calendar.get(Calendar.YEAR);
        int monthValue = calendar.get(Calendar.MONTH);
        int dayValue = calendar.get(Calendar.DAY_OF_MONTH);
        if (year != null && month != null && day != null) {
            yearValue = Integer.parseInt(year);
            // Months in the text are 1-based and Calendar months are 0-based, so 1 is subtracted.
            monthValue = Integer.parseInt(month) - 1;
            dayValue = Integer.parseInt(day);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, mDateSetListener, yearValue, monthValue,
                dayValue);
        // Dates after today cannot be picked.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
        calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
        calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
        calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
        mDateInMillis = calendar.getTimeInMillis();
    }

    /**
     * function to set the View of the button, showing which one is selected at the moment. For e.g, if the View space has a
     * button for both Prescription and Report and one of them is selected, the other one is shown in fade state while the
     * selected one gets highlighted.
     */
    private void viewSelection() {
        Log.d(TAG, "viewSelection()");
        mPrescriptionView.setSelected(true);
        mPrescriptionOrReport = 1;
        mPrescriptionView.setTextColor(
                ContextCompat.getColor(mActivity, R.color.white));

        mReportView.setSelected(false);
        mReportView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));

        mDoctorNameView.setText("");
        mDateTimeView.setText("");
        mPrimaryPatientId = null;
        // A given member id fills the button with that member's name. With more than one member,
        // the user is asked to pick one. With a single member, the primary patient is used and
        // mIsFirstPatient is set.
        if (mMemberId != null) {
            mSelectMemberView.setText(mBelmelorDatabaseHelper.getMemberName(mMemberId)[0].toUpperCase());
            mSelectMemberView.setSelected(true);
            mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        } else if (mBelmelorDatabaseHelper.getNumberOfMember() > 1) {
            mSelectMemberView.setText(getResources().getString(R.string.select_member_text));
            mSelectMemberView.setSelected(false);
            mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.oil));
        } else {
            mPrimaryPatientId = mBelmelorDatabaseHelper.getPrimaryPatientId(mActivity);
            String memberName = mBelmelorDatabaseHelper.getMemberName(mPrimaryPatientId)[0].toUpperCase();
            mSelectMemberView.setText(memberName);
            mSelectMemberView.setSelected(true);
            mIsFirstPatient = true;
            mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        }
    }

    private void selectImage() {
        Log.d(TAG, "selectImage()");
        if (mSelectedImagePathList != null && mSelectedImagePathList.size() > 0 && KeyUtils.getExtension(mSelectedImagePathList.get(0).toString()).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
            KeyUtils.showAlertDialogWithYesAndNoButton(this::selectPdf, "Do you want to change PDF file", mActivity, null);
        } else if (mSelectedImagePathList != null && mSelectedImagePathList.size() < 5) {
            final CharSequence[] options = {getResources().getString(R.string.take_photo), getResources().
                    getString(R.string.choose_from_library), getResources().getString(R.string.cancel_string)};
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(getResources().getString(R.string.add_record));
            builder.setItems(options, (dialog, item) -> {
                if (options[item].equals(getResources().getString(R.string.take_photo))) {
                    dispatchTakePictureIntent(); //calling the camera
                } else if (options[item].equals(getResources().getString(R.string.choose_from_library))) {
                    selectImages(); //selecting multiple Images
                } else if (options[item].equals(getResources().getString(R.string.cancel_string))) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            keyUtils.setSnackBar(mAddRecordsRelativeLayout, getResources().getString(R.string.out_Of_five_images));
        }
    }

    private void dispatchTakePictureIntent() {
        Log.d(TAG, "dispatchTakePictureIntent()");
        Intent takeCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takeCameraIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    imageUri = FileProvider.getUriForFile(mActivity,
                            "com.belmelor.patient.belmelor.fileprovider",
                            photoFile);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
                takeCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takeCameraIntent, CAMERA_REQUEST_CODE);
            }
        }
    }

    private File createImageFile() throws IOException {
        Log.d(TAG, "createImageFile()");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
        );
    }

    private void selectImages() {
        Log.d(TAG, "selectImages()");
        if (mSelectedImagePathList != null) {
            Intent imagePickerIntent = new Intent(mActivity, PickImageActivity.class);
            // The picker may return at most the remaining slots out of 5. For example, with 2
            // already selected, up to 3 more can be picked.
            imagePickerIntent.putExtra("KEY_LIMIT_MAX_IMAGE", 5 - mSelectedImagePathList.size());
            imagePickerIntent.putExtra("KEY_LIMIT_MIN_IMAGE", 1);
            startActivityForResult(imagePickerIntent, 1001);
        }
    }

    /**
     * function used to show the pager indicator only when more than one image is selected.
     */
    private void isPagerIndicatorRequired() {
        Log.d(TAG, "isPagerIndicatorRequired()");
        if (mSelectedImagePathList.size() > 1) {
            mPagerIndicator.setVisibility(View.VISIBLE);
        } else {
            mPagerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * function to handle the clicks on the views of this fragment.
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");
        DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
        //perfoming the required task as per the view being clicked by the user.
        switch (view.getId()) {
            case R.id.prescription_btn:
                Log.d(TAG, "onClick(), Prescription button clicked");
                hideFocusAndKeyboard();
                mPrescriptionOrReport = 1;
                mPrescriptionView.setSelected(true);
                mReportView.setSelected(false);
                mPrescriptionView.setTextColor(
                        ContextCompat.getColor(mActivity, R.color.white));
                mReportView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                break;
            case R.id.reports_btn:
                Log.d(TAG, "onClick(), Reports button clicked");
                hideFocusAndKeyboard();
                mPrescriptionOrReport = 0;
                mPrescriptionView.setSelected(false);
                mReportView.setSelected(true);
                mReportView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                mPrescriptionView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                break;
            case R.id.select_a_member_btn:
                Log.d(TAG, "onClick(), Select a member clicked");
                if (mMemberId == null) {
                    mSelectMemberView.setSelected(true);
                    mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    mDashboardActivityInterface.openMemberScreen();
                }
                break;
            case R.id.camra_for_prescription_report:
                Log.d(TAG, "onClick(), camera clicked");
                selectImage();
                break;
            case R.id.calender:
                Log.d(TAG, "onClick(), Calendar image clicked");
                String date = mDateTimeView.getText().toString().trim();
                String year = null, month = null, day = null;
                hideFocusAndKeyboard();
                // An empty field opens the picker on today's date.
                if (!date.equals("")) {
                    String[] dateParts = date.split("-");
                    year = dateParts[0];
                    month = dateParts[1];
                    day = dateParts[2];
                    showDatePicker(year, month, day);
                } else {
                    showDatePicker(null, null, null);
                }
                break;
            case R.id.doctor_name:
                isComingFromDoctorList = true;
                hideFocusAndKeyboard();
                mDashboardActivityInterface.openDoctorListForAddRecordFragment();
                break;
            case R.id.try_again: {
                Log.d(TAG, "onClick(), Try again button of internet layout clicked");
                if (dashboardActivity != null) {
                    dashboardActivity.showToolBarForDashboard();
                }
                mView.setVisibility(View.GONE);
                changeBackgroundColor(getResources().getColor(R.color.backgroud_gray_color));

                if (!ConnectivityUtils.isInternetAvailable(mActivity)) {
                    visibilityOfSubmitButton(false);
                    mAddRecordsRelativeLayout.setVisibility(View.GONE);
                    mDoctorNameCardView.setVisibility(View.GONE);
                    changeBackgroundColor(getResources().getColor(R.color.white));
                    if (dashboardActivity != null) {
                        dashboardActivity.hideToolBarForDashboard();
                    }
                    mView.setVisibility(View.VISIBLE);
                } else {
                    visibilityOfSubmitButton(true);
                    if (dashboardActivity != null) {
                        dashboardActivity.showToolBarForDashboard();
                    }
                    mView.setVisibility(View.GONE);
                    changeBackgroundColor(getResources().getColor(R.color.backgroud_gray_color));
                    mAddRecordsRelativeLayout.setVisibility(View.VISIBLE);
                    mDoctorNameCardView.setVisibility(View.GONE);
                }
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .show(this)
                        .commitAllowingStateLoss();
                setHasOptionsMenu(true);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(), IsHidden: " + hidden);
        if (!hidden) {
            isSizeEqual = false;
            isSubmitButtonClicked = false;
            // A shut-down executor rejects new tasks, so a fresh pool is created each time the
            // fragment is shown again after a submit or back press.
            if (mExecutorService.isShutdown()) {
                mExecutorService = Executors.newCachedThreadPool();
            }
            DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
            if (dashboardActivity != null) {
                dashboardActivity.showToolBarForDashboard();
            }
            mView.setVisibility(View.GONE);
            changeBackgroundColor(getResources().getColor(R.color.backgroud_gray_color));
            mAddRecordsRelativeLayout.setVisibility(View.VISIBLE);
            hideFocusAndKeyboard();
            mPrimaryPatientId = null;
            if (mPatientDetail != null) {
                Log.d(TAG, "onHiddenChanged(), PatientDetail: " + mPatientDetail);
                mSelectMemberView.setText(mPatientDetail.getPatientFirstName().toUpperCase());
                mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                mSelectMemberView.setSelected(true);
                handleDoctorNameTextView(dashboardActivity);
            } else {
                Log.d(TAG, "onHiddenChanged(), PatientDetail: null");
                handleDoctorNameTextView(dashboardActivity);
                if (!isComingFromDoctorList) {
                    mDateTimeView.setText("");
                }
                if (mPatientDetail != null || mMemberId != null) {
                    if (mMemberId != null && mPatientDetail == null) {
                        mSelectMemberView.setText(mBelmelorDatabaseHelper.getMemberName(mMemberId)[0].toUpperCase());
                        mSelectMemberView.setSelected(true);
                        mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    }
                } else {
                    if (mBelmelorDatabaseHelper.getNumberOfMember() > 1) {
                        mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.oil));
                        mSelectMemberView.setText(getResources().getString(R.string.select_member_text));
                        mSelectMemberView.setSelected(false);
                    } else {
                        mPrimaryPatientId = mBelmelorDatabaseHelper.getPrimaryPatientId(mActivity);
                        String memberName = mBelmelorDatabaseHelper.getMemberName(mPrimaryPatientId)[0].toUpperCase();
                        mSelectMemberView.setText(memberName);
                        mSelectMemberView.setSelected(true);
                        mSelectMemberView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    }
                    handleDoctorNameTextView(dashboardActivity);
                    if (!isComingFromDoctorList) {
                        mDateTimeView.setText("");
                    }
                }
                if (!mPrescriptionView.isSelected()) {
                    mReportView.setSelected(true);
                    mPrescriptionOrReport = 0;
                    mReportView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                    mPrescriptionView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                } else {
                    mPrescriptionView.setSelected(true);
                    mPrescriptionOrReport = 1;
                    mReportView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
                    mPrescriptionView.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
                }
            }
        } else {
            // The executor is shut down only when a submit has reached matching list sizes.
            // Otherwise queued copy and compress tasks could still be needed.
            if (isSubmitButtonClicked && isSizeEqual) {
                mExecutorService.shutdown();
            }
            // The member id is kept while the doctor list is open, so it is still set when this
            // fragment is shown again.
            if (!isComingFromDoctorList) {
                mMemberId = null;
            }
            KeyUtils.hideSoftKeyboard(mActivity, mCameraView);
        }
    }

    private void handleDoctorNameTextView(DashboardActivity dashboardActivity) {
        Log.d(TAG, "handleDoctorNameTextView: ");
        // Expects at least two entries: doctor name at 0 and doctor id at 1. A null id leaves
        // mDoctorId unchanged.
        ArrayList<String> list = dashboardActivity.getDoctorNameAndId();
        if (list.get(0) != null) {
            mDoctorNameView.setText(list.get(0));
        } else {
            mDoctorNameView.setText("");
        }
        if (list.get(1) != null) {
            mDoctorId = Long.parseLong(list.get(1));
        }
    }

    /**
     * This method changes the background color of the parent layout.
     */
    private void changeBackgroundColor(int color) {
        mParentLayout.setBackgroundColor(color);
    }

    /**
     * function to build the upload details (member id, timestamps, image names and report date) and start the
     * upload of the Prescription or Report.
     */
    private void setData() {
        Log.d(TAG, "setData()");
        // The member id has to be set before createSelectedImageNameList, which parses it as a
        // long. A null or non-numeric id makes that call throw.
        if (mPatientDetail != null || mPrimaryPatientId != null) {
            mMemberId = mPatientDetail != null ? String.valueOf(mPatientDetail.getPatientId()) : mPrimaryPatientId;
        }

        // One timestamp is shared by the update time and every image name built below, so they
        // match for this upload.
        mCurrentTime = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentTime);
        // Milliseconds are zeroed, so the .SSS part always reads 000. The 'Z' is a literal, and
        // the fields are formatted in the device's default time zone.
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                Locale.getDefault());
        mUpdateDtm = simpleDateFormat.format(calendar.getTime());

        mCloudinaryImageNameList = createSelectedImageNameList();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(mDateTimeView.getText().toString());
            long l = date.getTime();
            SimpleDateFormat fullDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.getDefault());
            // Adds the current time of day to the chosen day's midnight. For example, a day picked
            // at 00:00 and submitted at 14:05:30 is recorded as that day at 14:05:30.
            mPrescriptionReportDate = fullDateTime.format(l + DateTimeUtils.getHour(System.currentTimeMillis()) * 60 * 60 * 1000
                    + DateTimeUtils.getMinute(System.currentTimeMillis()) * 60 * 1000
                    + DateTimeUtils.getSecond(System.currentTimeMillis()) * 1000L);
        } catch (ParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            SimpleDateFormat fullDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.getDefault());
            // If the text cannot be parsed, mDateInMillis is used. showDatePicker sets it from the
            // picker's state right after the picker is shown.
            mPrescriptionReportDate = fullDateTime.format(new Date(mDateInMillis));
            e.printStackTrace();
        }
        // The progress dialog opened in checkForEmptyFieldsAndSaveData is closed here. The
        // executor is shut down because all its work has been waited for.
        mProgressDialog.dismiss();
        mExecutorService.shutdown();

        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.mImagesCanBeUpload = false;
        savePrescriptionsToCloudinary();
        // The lists are cleared only after the service intent has been built from them.
        mSelectedImagePathList.clear();
        mCompressImageList.clear();
        mImagePathFromAppFolder.clear();
    }

    /**
     * function to initialise the process for compressing an Image or Picture taken from the camera or gallery before calling
     * the compressions functions.
     */
    private void compressAndSaveImage() {
        Log.d(TAG, "compressAndSaveImage()");
        if (mSelectedImagePathList != null) {
            saveImageIntoAppFolder();
            compressImageAndSaveIntoInternalStorage();
        }
    }

    /**
     * function to copy the content at the given uri into a temporary file.
     *
     * @param context  - {@link Context} used to open the content.
     * @param uri      - {@link Uri} the local Image path wherefrom the content is read.
     * @return - returns the temporary copy of the content.
     */
    private File from(Context context, Uri uri) throws IOException {
        // Copies the content behind the URI into a temp file in the default temp directory,
        // because Compressor works on a File. The file is marked to be deleted when the VM exits.
        Log.d(TAG, "from()");
        InputStream inputStream = context.getContentResolver().openInputStream(uri);

        File file = File.createTempFile("image", null);
        file.deleteOnExit();

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // A null stream means nothing is copied, and an empty temp file is returned.
        try {
            if (inputStream != null) {
                copy(inputStream, out);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return file;
    }

    /**
     * function to start the upload of the Prescriptions or the Reports on cloud.
     */
    private void savePrescriptionsToCloudinary() {
        Log.d(TAG, "savePrescriptionsToCloudinary(), cloud " + mCloudinaryImageNameList.size()
                + " selected " + mCompressImageList.size() + " imagePath " + mImagePathFromAppFolder.size());

        startNotificationProgress();

        mDashboardActivityInterface.selectedImage(mMemberId);

    }

    /**
     * This method start a service the get notification for the image uploading on the cloud.
     */
    private void startNotificationProgress() {
        Log.d(TAG, "startNotificationProgress()");
        Intent notificationIntent = new Intent(mActivity, GetNotificationService.class);
        Bundle bundle = new Bundle();
        // Renaming any of these keys changes what GetNotificationService receives.
        bundle.putSerializable("cloudinary_paths", mCloudinaryImageNameList);
        bundle.putSerializable("selected_paths", mCompressImageList);
        bundle.putSerializable("folder_paths", mImagePathFromAppFolder);
        notificationIntent.putExtra("appt_doctor_id", String.valueOf(mDoctorId));
        notificationIntent.putExtra("appt_patient_id", mMemberId);
        notificationIntent.putExtra("report_date", mPrescriptionReportDate);
        notificationIntent.putExtra("pres_or_report", mPrescriptionOrReport);
        notificationIntent.putExtra("doctor_name", mDoctorNameView.getText().toString());
        notificationIntent.putExtra("update_dtm", mUpdateDtm);
        notificationIntent.putExtra("image_bundle", bundle);
        // From Android 8 onward, a foreground service start is used. The started service must then
        // call startForeground in time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mActivity.startForegroundService(notificationIntent);
        else mActivity.startService(notificationIntent);
        DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
        dashboardActivity.isUploadStart = true;
    }

    /**
     * function to add the name of the selected images from the View saved at a particular time which is later added
     * to the cloudinary and used to make the database request upload
     *
     * @return - Returns Image Name as {@link ArrayList} CharSequence containing the name of the Image
     * as per the requirement.
     */
    private ArrayList<CharSequence> createSelectedImageNameList() {
        Log.d(TAG, "createSelectedImageNameList()");
        ArrayList<CharSequence> selectedImageName = new ArrayList<>();
        for (int i = 0; i < mSelectedImagePathList.size(); i++) {
            // Name is prefix + member id + "_" + upload time + "_" + index. For member 42 at time
            // T, two images give prefix42_T_0 and prefix42_T_1. One name is built per selected
            // path.
            selectedImageName.add((mPrescriptionOrReport == 1 ?
                    getString(R.string.prescription_image_name) : getString(R.string.report_image_name))
                    + Long.parseLong(mMemberId) +
                    "_" + mCurrentTime + "_" + i);
        }


        return selectedImageName;
    }

    /**
     * This mehtod is called when compress and save the image.
     */
    private void compressImageAndSaveIntoInternalStorage() {
        Log.d(TAG, "compressImageAndSaveIntoInternalStorage()");
        threadPoolExecutor(this::compressAndSave);
    }

    private void threadPoolExecutor(Runnable r) {
        Log.d(TAG, "Thread Pool Executor");
        try {
            Future<?> future = mExecutorService.submit(r);
            mFutureList.add(future);
        } catch (Exception e) {
            Log.d(TAG, "Exception ex - " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * This method is called to compress and save the images in the internal storage.
     */
    private synchronized void compressAndSave() {
        Log.d(TAG, "compressAndSave() : - Current Thread" + Thread.currentThread().getName());
        int i = 0;
        if (mCompressImageList == null) {
            mCompressImageList = new ArrayList<>();
        }
        // Starts at the number already compressed, so only paths appended since the last run are
        // processed. The compressed list must stay in the same order as mSelectedImagePathList.
        if (mCompressImageList.size() > 0) {
            i = mCompressImageList.size();
        }
        for (; i < mSelectedImagePathList.size(); i++) {
            File compressFile = null;
            try {
                Uri returnFileUri = Uri.parse(mSelectedImagePathList.get(i).toString());
                compressFile = from(mActivity, returnFileUri);
                // Both divisions are on long values before the result is widened to double, so
                // whole mebibytes are dropped. A file of 1,900,000 bytes gives 1 and is kept as
                // is. A file of 2,200,000 bytes gives 2 and is compressed. So only files of at
                // least 2 MiB are compressed.
                double fileSize = compressFile.length() / 1024 / 1024;
                if (fileSize > 1) {
                    Log.d(TAG, "compressAndSave(): fileSize is greater 1 MB size is " + fileSize);
                    compressFile = new Compressor(mActivity).compressToFile(compressFile);
                } else {
                    Log.d(TAG, "compressAndSave(): fileSize is lesser 1 MB size is " + fileSize);
                }
            } catch (Exception e) {
                Log.d(TAG, "compressAndSave() :exception " + e.toString());
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // A path whose copy or compression threw is not added. The compressed list then stays
            // shorter than the selected list, and the size check keeps the submit waiting.
            if (compressFile != null) {
                mCompressImageList.add(compressFile.getAbsolutePath());
            }
        }
    }

    /**
     * This Method is called to copy the Selected image to the App internal storage.
     */
    private void saveImageIntoAppFolder() {
        Log.d(TAG, "saveImageIntoAppFolder()");
        threadPoolExecutor(this::saveIntoFolder);
    }

    /**
     * Thi sMethod is called to Save the image in the App internal storage.
     */
    private synchronized void saveIntoFolder() {
        Log.d(TAG, "saveIntoFolder() : - Current Thread" + Thread.currentThread().getName());
        try {
            Bitmap originalImageBitmap;
            int i = 0;
            if (mImagePathFromAppFolder == null) {
                mImagePathFromAppFolder = new ArrayList<>();
            }
            // Like compressAndSave, this resumes at the number of paths already stored, so earlier
            // entries are not copied again.
            if (mImagePathFromAppFolder.size() > 0) {
                i = mImagePathFromAppFolder.size();
            }
            for (; i < mSelectedImagePathList.size(); i++) {
                // Camera shots were written straight into the app's pictures folder by
                // dispatchTakePictureIntent, so only their path is recorded. Gallery picks are
                // decoded and written to a new file.
                if (!mIsImageSavedInAppFolder) {
                    originalImageBitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(),
                            Uri.parse(mSelectedImagePathList.get(i).toString()));
                    saveIntoAppFolder(mActivity, originalImageBitmap);
                } else {
                    Uri uri = Uri.parse(mSelectedImagePathList.get(i).toString());
                    String imagePathFromCamera = uri.getPath();
                    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        imagePathFromCamera = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                uri.getLastPathSegment()).getAbsolutePath();
                    }
                    mImagePathFromAppFolder.add(imagePathFromCamera);
                }
            }

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * This Method called to compress and save the image in App folder.
     */
    private void saveIntoAppFolder(Context context, Bitmap originalImageBitmap) {
        Log.d(TAG, "saveIntoAppFolder()");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File fileFromPath = null;
        try {
            fileFromPath = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",  /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        originalImageBitmap.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bos);
        byte[] bitmapData = bos.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileFromPath);
            fos.write(bitmapData);
            fos.flush();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Image path mFutureList from gallery option is updated and size: " + mImagePathFromAppFolder.size());
        mImagePathFromAppFolder.add(fileFromPath.getAbsolutePath());
    }

    /**
     * function to retrieve the image list Bundle from the particular fragment, in which the*
     * fragment is switched to the prescription/report Adding Fragment.
     */
    public void prescriptionOrReportImage(ArrayList<CharSequence> selectedImages, String memberId, boolean isImageSavedInAppFolder) {
        Log.d(TAG, "prescriptionOrReportImage(), MemberId: " + memberId +
                ", IsImageSavedInAppFolder: " + isImageSavedInAppFolder);
        // Clearing the patient detail makes the member come from memberId from now on.
        mPatientDetail = null;
        mIsImageSavedInAppFolder = isImageSavedInAppFolder;
        mSelectedImagePathList = selectedImages;
        if (mSelectedImagePathList != null) {
            updateImageToAdapter();
        }

        if (mSelectedImagePathList != null && mSelectedImagePathList.size() > 0 &&
                !KeyUtils.getExtension(mSelectedImagePathList.get(0).toString()).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
            // The executor may have been shut down by an earlier submit or back press, and
            // submitting to it would then be rejected.
            if (mExecutorService.isShutdown()) {
                mExecutorService = Executors.newCachedThreadPool();
            }
            compressAndSaveImage();
        }

        mMemberId = memberId;
        mReportView.setSelected(false);
        mPrescriptionView.setSelected(true);

        mPrescriptionOrReport = 1;

        //setting their text color
        mReportView.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
        mPrescriptionView.setTextColor(
                ContextCompat.getColor(mActivity, R.color.white));
    }

    /**
     * function to update the selected member's details.
     *
     * @param patientDetail - {@link PatientDetail} object to be passed to the respective selected member details
     */
    public void updateMemberDetails(PatientDetail patientDetail) {
        Log.d(TAG, "updateMemberDetails(), PatientDetail: " + patientDetail);
        mPatientDetail = patientDetail;
    }

    /**
     * function to show the submit button of the group "submit_group" as visible or invisible on the View
     * depending upon the condition and function applied upon while it is called.
     *
     * @param statement - when it's received as a true or false value to make the function applied according to
     *                  its statement.
     */
    private void visibilityOfSubmitButton(boolean statement) {
        Log.d(TAG, "visibilityOfSubmitButton(), MakeVisible: " + statement);
        mMenu.setGroupVisible(R.id.submit_group, statement);
    }

    /**
     * function to check all the fields that are required to be filled before submitting the details, whether they
     * are filled or not in the AddRecords {@link AddPrescriptionReportFragment}. If it is not then an
     * alertDialog is set to warn the user about what's left over (empty) or is not filled perfectly.
     */
    public void checkForEmptyFieldsAndSaveData() {
        Log.d(TAG, "checkForEmptyFieldsAndSaveData()");
        KeyUtils.hideSoftKeyboard(mActivity, mSelectMemberView);
        // Check empty fields
        if (mPrescriptionOrReport < 0 || mPrescriptionOrReport > 1 || mDoctorNameView.getText().toString().equals("")
                || mDateTimeView.getText().toString().equals("") || (!mSelectMemberView.isSelected() &&
                mSelectMemberView.getText().toString().equalsIgnoreCase(getString(R.string.select_member_text)))) {
            alertDialog();
        } else if (mDoctorNameView.getText().toString().length() < 3) {
            String message = getResources().getString(R.string.text_for_member_name) + " for DoctorName";
            KeyUtils.alertMessage(message, mActivity);
        } else {
            // This dialog is dismissed in setData, or in the offline branch of saveDataOnSubmit.
            mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.processing));
            saveDataOnSubmit();
        }
    }

    /**
     * This method is called to start saving the data after clicking the submit button on the fragment.
     */
    private void saveDataOnSubmit() {
        Log.d(TAG, "saveDataOnSubmit()");
        DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
        if (!ConnectivityUtils.isInternetAvailable(mActivity)) {

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            visibilityOfSubmitButton(false);
            mAddRecordsRelativeLayout.setVisibility(View.GONE);
            mDoctorNameCardView.setVisibility(View.GONE);
            changeBackgroundColor(getResources().getColor(R.color.white));
            dashboardActivity.hideToolBarForDashboard();
            mView.setVisibility(View.VISIBLE);
        } else {
            isComingFromDoctorList = false;
            dashboardActivity.clearDoctorNameAndId();
            isSubmitButtonClicked = true;
            dashboardActivity.mPreviousFragment = null;
            visibilityOfSubmitButton(true);
            dashboardActivity.showToolBarForDashboard();
            mView.setVisibility(View.GONE);
            changeBackgroundColor(getResources().getColor(R.color.backgroud_gray_color));
            mAddRecordsRelativeLayout.setVisibility(View.VISIBLE);
            mDoctorNameCardView.setVisibility(View.GONE);
            if (mSelectedImagePathList.size() > 0 && KeyUtils.getExtension(mSelectedImagePathList.get(0).toString()).equalsIgnoreCase(mActivity.getResources().getString(R.string.pdf_check))) {
                // A PDF is neither copied nor compressed. Its path is added to both lists so all
                // three list sizes match, and the wait on the background tasks is skipped.
                mImagePathFromAppFolder.addAll(mSelectedImagePathList);
                mCompressImageList.addAll(mSelectedImagePathList);
                checkDoctorRegistered();
            } else if (!isSizeEqual) {
                mThreadHandler = new ThreadHandler(AddPrescriptionReportFragment.this);
                mThreadHandler.start();
            } else {
                checkForAllListSize();
            }
        }
    }

    private static class ThreadHandler extends Thread {

        /**
         * A weak reference lets a destroyed fragment be collected while this thread is still
         * waiting. A null referent means the thread does nothing.
         */
        private final WeakReference<AddPrescriptionReportFragment> fragmentReference;

        ThreadHandler(AddPrescriptionReportFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            AddPrescriptionReportFragment fragment = fragmentReference.get();
            Log.d(TAG, "ThreadHandler : - run()  called");
            if (fragment != null) {
                // Runs on its own thread because Future.get() blocks until each task ends. Each
                // get() on a Runnable task returns null once it completes, so the flag is true
                // only when the last task finished without throwing. If mFutureList is empty, the
                // flag stays false and checkForAllListSize is never called from here.
                try {
                    // waits for every task; only the result of the last one decides
                    boolean isExecuteCalled = false;
                    for (Future<?> future : fragment.mFutureList) {
                        isExecuteCalled = future.get() == null;
                    }
                    if (isExecuteCalled) {
                        // List checks and UI changes must run on the main thread. mFutureList is
                        // cleared there once all list sizes match, so a later wait only covers
                        // tasks submitted after that point.
                        fragment.mActivity.runOnUiThread(() -> {
                            fragment.checkForAllListSize();
                        });
                    }
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

    }

    /**
     * This method checks whether all image lists are ready before saving the data, and waits again if not
     * while tasks are still running.
     */
    private void checkForAllListSize() {
        // These defaults (-1, 0, 1) can never all be equal. If any list is null, the check fails
        // and saving does not go ahead.
        int pathSize = -1;
        int selectedSize = 0;
        int compressSize = 1;
        if (mImagePathFromAppFolder != null && mCompressImageList != null && mSelectedImagePathList != null) {
            pathSize = mImagePathFromAppFolder.size();
            selectedSize = mCompressImageList.size();
            compressSize = mSelectedImagePathList.size();
        }
        Log.d(TAG, "checkForAllListSize() : - pathSize " + pathSize + " selectedSize " + selectedSize + " imageCloud" + compressSize);
        // Saving goes ahead only when the app-folder list, the compressed list and the selected
        // list all have the same size. For example, 3 selected, 3 compressed and 2 copied starts
        // another wait while a task is still running, and otherwise closes the progress dialog,
        // rather than uploading.
        if (pathSize == selectedSize && selectedSize == compressSize) {
            isSizeEqual = true;
            mFutureList.clear();
            checkDoctorRegistered();
        } else if (isAnyTaskPending()) {
            mThreadHandler = new ThreadHandler(AddPrescriptionReportFragment.this);
            mThreadHandler.start();
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private boolean isAnyTaskPending() {
        for (Future<?> future : mFutureList) {
            if (!future.isDone()) {
                return true;
            }
        }
        return false;
    }


    /**
     * This method checks that a doctor is selected before saving the data.
     */
    private void checkDoctorRegistered() {
        Log.d(TAG, "checkDoctorRegistered()");
        // 0 is the field's default and means no doctor id has been received from
        // handleDoctorNameTextView.
        if (mDoctorId == 0) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mDoctorNameView.setError(getString(R.string.not_able_to_show_doctor_list));
        } else {
            setData();
        }
    }

    private void selectPdf() {
        Log.d(TAG, "selectPdf() ");
        final int PDF_SELECTION_CODE = REQUEST_FOR_PDF;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, PDF_SELECTION_CODE);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mSelectedImagePathList != null) {
            mSelectedImagePathList.clear();
        }

        if (mCompressImageList != null) {
            mCompressImageList.clear();
        }

        if (mImagePathFromAppFolder != null) {
            mImagePathFromAppFolder.clear();
        }
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        // Cancels only the requests queued with this fragment's TAG.
        BelmelorPatientApplication.getInstance().cancelRequests(TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the PDF result in onActivityResult is not passed to a detached host.
        mDashboardActivityInterface = null;
        Log.d(TAG, "onDetach()");
    }

    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle()");
        // CLears all the Images if present before being able to go back. The compress and copy
        // tasks hold this same lock, so one that is running ends before the lists are cleared and
        // adds nothing to them afterwards.
        synchronized (this) {
            if (mSelectedImagePathList != null) {
                mSelectedImagePathList.clear();
            }

            if (mCompressImageList != null) {
                mCompressImageList.clear();
            }

            if (mImagePathFromAppFolder != null) {
                mImagePathFromAppFolder.clear();
            }
        }
        if (!mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        isComingFromDoctorList = false;
        // switch back to the previous fragment
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        if (dashboardActivity != null) {
            dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
            if (dashboardActivity.mOpenHealthRecordFromDashboard && dashboardActivity.ismMemberAddRecords()) {
                Log.d(TAG, "onBackPressHandle: " + dashboardActivity.mOpenHealthRecordFromDashboard);
                dashboardActivity.showFragment(dashboardActivity.mDashboardFragment);
                dashboardActivity.hideToolBarForDashboard();
                dashboardActivity.mOpenHealthRecordFromDashboard = false;
                dashboardActivity.setmMemberAddRecords(false);
            } else if (!dashboardActivity.ismMemberAddRecords()) {
                dashboardActivity.showFragment(dashboardActivity.mHealthRecordsByDoctorFragment);
                dashboardActivity.setVisibilityViewsOfToolBar(getResources().getString(R.string.menu_health_records),View.VISIBLE);
                dashboardActivity.mCurrentVisibleFragment = dashboardActivity.mHealthRecordsByDoctorFragment;
            } else {
                dashboardActivity.showFragment(dashboardActivity.mMemberViewFragment);
                dashboardActivity.setmMemberAddRecords(false);
            }
            dashboardActivity.clearDoctorNameAndId();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause called");
    }

    /**
     * This method is called to update the Selected image to the Adapter of the View Pager.
     */
    private void updateImageToAdapter() {
        Log.d(TAG, "updateImageToAdapter()");
        mViewPager.setAdapter(new SlidingImageAdapter(mActivity, mSelectedImagePathList,
                Glide.with(this), null, true));
        addSlidingImages();
    }

    public void updateSelectedPdfFile(String selectedPdfFile) {
        Log.d(TAG, "updateSelectedPdfFile(): path " + selectedPdfFile);
        // Replaces the whole list, which keeps a chosen PDF as the only entry, at index 0.
        mSelectedImagePathList.clear();
        mSelectedImagePathList.add(selectedPdfFile);
        updateImageToAdapter();
    }

    /**
     * Callbacks implemented by the hosting activity.
     */
    public interface DashboardActivityInterface {
        void openDoctorListForAddRecordFragment();

        void openMemberScreen();

        void selectedImage(String memberId);

        void getSelectedPdfPath(Intent data);
    }
}
