/*
 * Shows one family member's profile in a dashboard screen and routes the member's actions to the
 * host activity. After onCreate stores the member id from the arguments, onCreateView binds the
 * views, registers for connectivity updates and fills the fields from a database cursor;
 * setSelectedMemberData can later refill them from a PatientDetail object instead. Each field row
 * is hidden when its value is missing or holds a placeholder value, so the two fill paths share
 * the same views but test for different placeholders. Tapping the photo opens a full-screen zoom
 * overlay, and the static KeyUtils.isProfileZoom flag, isDismissZoomImage and the cached options
 * menu must change together so back presses and overlay taps close it exactly once. Clicks on
 * appointments, records, add records and merge are forwarded through MemberDataInterface, which
 * the host must implement.
 */
package com.belmelor.patient.belmelor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.DateTimeUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.PatientDetail;
import com.belmelor.patient.belmelor.receiver.InternetConnectivityReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Fragment to show Selected member details.
 */
public class MemberViewFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, InternetConnectivityReceiver.ConnectivityReceiverListener,
        BackPressInterFace {

    /**
     * Argument key read back in onCreate to restore the member id when the fragment is created or
     * recreated.
     */
    private static final String KEY_MEMBER_ID = "member_id";
    /**
     * Argument key that newInstance writes alongside the member id.
     */
    private static final String KEY_IS_PRIMARY_MEMBER = "is_primary_member";
    private static final String TAG = MemberViewFragment.class.getSimpleName();
    //UI Variables
    private TextView mUserMobileNumber, mMemberEmailId, mMemberBloodGroup, mMemberGender,
            mMemberDateOfBirth, mMemberPlace, mMemberHeight, mMemberWeight, mMemberName, mZoomMemberName, mMemberId, mInternetTextView;
    /**
     * App bar that is expanded again each time the fragment becomes visible.
     */
    private AppBarLayout mAppBarLayout;
    private CircleImageView mMemberImageView;
    /**
     * The nested layout anchors the "profile updated" snack bar; the zoom layout is the
     * full-screen overlay that shows the enlarged photo.
     */
    private RelativeLayout mNestedLinearLayout, mZoomRelativeLayout;
    /**
     * Row containers for each optional field; the fill methods hide a whole row rather than show
     * an empty value.
     */
    private LinearLayout mEmailLinear, mBloodGroupLinear, mGenderLinear, mDobLinear, mLocationLinear, mHeightLinear, mWeightLinear;
    /**
     * Image view inside the zoom overlay that receives the full-size photo.
     */
    private ImageView expandedImageView;
    /**
     * Options menu cached by onPrepareOptionsMenu so the edit item can be disabled or re-enabled
     * when the overlay opens or closes; it stays null until the menu has been prepared.
     */
    private Menu editProfileMenu;

    //Variable
    private String mMemberSelectedId;

    //Image Variable
    private String mLocalImagePath, mCloudImagePath;

    //Boolean Variables
    private boolean mShouldHideFragment;
    /**
     * True only while the zoom overlay is open; stopProfileAnimation checks it so a second dismiss
     * request does nothing.
     */
    private boolean isDismissZoomImage;

    //Instances/Objects
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    /**
     * Host activity captured in onCreate; onBackPressHandle casts it to DashboardActivity.
     */
    private Activity mActivity;
    /**
     * Host callback set in onAttach; every action button forwards the selected member id through
     * it.
     */
    private MemberDataInterface mMemberDataInterface;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * Profile object supplied by setSelectedMemberData; it stays null until that method is called
     * with a non-null value.
     */
    private PatientDetail mPatientDetail;
    /**
     * Instance helper built in onCreate and used to show the snack bar after a profile update.
     */
    private KeyUtils mKeyUtils;

    //pinch & zoom variables
    private static final int NONE = 0;
    /**
     * onTouch switches between these modes: DRAG after one finger goes down, ZOOM after a second
     * finger lands far enough away, NONE after any finger lifts.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Current image transform; onTouch rebuilds it from savedMatrix on each move and never stacks
     * increments.
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture begins; each move starts again from this snapshot.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Touch-down position used to compute the drag offset.
     */
    private PointF startPoint = new PointF();
    /**
     * Midpoint between the two fingers, used as the zoom pivot.
     */
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch started; move events divide the new spacing by it to get the
     * scale.
     */
    private float oldDist = 1f;
    private int mode = NONE;
    /**
     * Display text for gender; a stored code of exactly "F" maps to mFemale and any other value
     * maps to mMale.
     */
    private String mFemale;
    private String mMale;

    /**
     * Public constructor
     */
    public MemberViewFragment() {
        // Gender labels are fixed English strings here rather than resources.
        mFemale = "Female";
        mMale = "Male";
    }

    /**
     * Static Method to get new instance of the class
     *
     * @param memberId  Id of the member to show
     * @param isPrimary Flag to know that the member is the primary member or not
     * @return New instance of Class
     */
    public static MemberViewFragment newInstance(String memberId, boolean isPrimary) {
        // Passing the values in the argument bundle lets the framework restore them when it
        // recreates the fragment.
        Log.d(TAG, "newInstance(): newInstance called");
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MEMBER_ID, memberId);
        bundle.putBoolean(KEY_IS_PRIMARY_MEMBER, isPrimary);
        MemberViewFragment fragment = new MemberViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Method used to check the network connectivity
     */
    public void checkInternetConnection() {
        Log.d(TAG, "checkInternetConnection()");
        // Registers this fragment with the application so that onNetworkConnectionChanged receives
        // later changes, then shows the current state at once.
        BelmelorPatientApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }

    /**
     * Method used to check the network connectivity
     */
    private void checkConnection() {
        Log.d(TAG, "checkConnection(): Checking internet connection");
        // Reads the connectivity state once, at call time.
        boolean isConnected = InternetConnectivityReceiver.isConnected();
        setInternetLayoutVisibility(isConnected);
    }

    /**
     * Method used to set the visibility of the internet layout.
     *
     * @param isConnected Flag to know that the internet is connected or not.
     */
    private void setInternetLayoutVisibility(boolean isConnected) {
        Log.d(TAG, "setInternetLayoutVisibility(): IsConnected: " + isConnected);
        // The no-internet banner is visible only while offline.
        mInternetTextView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * Method used to fetch Selected member data from database and
     * set it into the views.
     */
    public void fetchDataFromDataBase(String memberId) {
        // Fills every profile view from the database row of the selected member; views must
        // already be bound by initViews and the helper created in onCreate.
        Log.d(TAG, "fetchDataFromDataBase(): MemberId: " + memberId);

        // A null argument keeps the current id, so onCreateView and setSelectedMemberData pass
        // null to reload whichever member is already selected.
        if (memberId != null) {
            mMemberSelectedId = memberId;
        }

        // A null cursor or a cursor with no rows leaves all views unchanged; the cursor is still
        // closed when it is not null.
        Cursor userRegistrationCursor = mBelmelorDatabaseHelper.getMemberProfileDetail(mMemberSelectedId);
        if (userRegistrationCursor != null && userRegistrationCursor.getCount() > 0) {
            // Only the first row is read, even if the query returns more than one.
            userRegistrationCursor.moveToFirst();

            String mobileNumber = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("phone_number"));
            mUserMobileNumber.setText(mobileNumber);

            String emailId = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("email_id"));
            // Email is hidden when it is null, empty or the literal text "null".
            if (emailId != null && !emailId.equals("") && !emailId.equals("null")) {
                mEmailLinear.setVisibility(View.VISIBLE);
                mMemberEmailId.setText(emailId);
            } else {
                mEmailLinear.setVisibility(View.GONE);
            }

            String bloodGroup = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("blood_group"));
            if (bloodGroup != null) {
                // Codes "0" and the literal text "null" hide the row; any other code goes through
                // getBloodGroup, so an unmapped code such as "9" is shown as "NA".
                if (!bloodGroup.equals("0") && !bloodGroup.equals("null")) {
                    bloodGroup = getBloodGroup(bloodGroup);
                    mBloodGroupLinear.setVisibility(View.VISIBLE);
                    mMemberBloodGroup.setText(bloodGroup);
                } else {
                    mBloodGroupLinear.setVisibility(View.GONE);
                }
            } else {
                mBloodGroupLinear.setVisibility(View.GONE);
            }

            String memberGender = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("gender"));
            // Gender is shown for any non-empty value; "F" shows Female and everything else, for
            // example "M", shows Male.
            if (memberGender != null && !memberGender.equals("")) {
                mGenderLinear.setVisibility(View.VISIBLE);
                mMemberGender.setText(memberGender.equals("F") ? mFemale : mMale);
            } else {
                mGenderLinear.setVisibility(View.GONE);
            }

            String memberDOB = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("date_of_birth"));
            // A date of birth is shown only when it contains a dash, so values without one, such
            // as "NA", hide the row.
            if (memberDOB != null && memberDOB.contains("-")) {
                mDobLinear.setVisibility(View.VISIBLE);
                mMemberDateOfBirth.setText(memberDOB);

            } else {
                mDobLinear.setVisibility(View.GONE);
            }

            String place = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("city"));
            // City is hidden when it is null, empty or "NA".
            if (place != null && !place.equals("") && !place.equals("NA")) {
                mLocationLinear.setVisibility(View.VISIBLE);
                mMemberPlace.setText(place);
            } else {
                mLocationLinear.setVisibility(View.GONE);
            }

            String height = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("height"));
            if (height != null) {
                // Height of "0" or empty hides the row; anything else is parsed with
                // Integer.parseInt, which throws NumberFormatException for non-numeric text.
                if (height.equals("0") || height.equals("")) {
                    mHeightLinear.setVisibility(View.GONE);
                } else {
                    mHeightLinear.setVisibility(View.VISIBLE);
                    // The parsed number is formatted by DateTimeUtils.getPatientHeight and
                    // suffixed with the cms string resource.
                    height = DateTimeUtils.getPatientHeight(Integer.parseInt(height)) + " " + getResources().getString(R.string.cms);
                    mMemberHeight.setText(height);
                }
            } else {
                mHeightLinear.setVisibility(View.GONE);
            }

            String weight = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("weight"));
            if (weight != null) {
                if (weight.equals("0") || weight.equals("")) {
                    mWeightLinear.setVisibility(View.GONE);
                } else {
                    mWeightLinear.setVisibility(View.VISIBLE);
                    // The stored number is divided by 1000; for example "65000" gives 65.0 and the
                    // kgs resource, "800" gives 0.8 and the kg resource, and "1000" gives 1.0,
                    // which is not above 1, so it also uses kg.
                    float weightValue = Float.parseFloat(weight) / 1000;
                    String weightString = weightValue > 1 ? weightValue + " " + getResources().getString(R.string.kgs) : weightValue + " " + getResources().getString(R.string.kg);
                    mMemberWeight.setText(weightString);
                }
            } else {
                mWeightLinear.setVisibility(View.GONE);
            }

            String memberName = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("full_name"));
            // The full name is passed through KeyUtils.convertIntoUpperCase before display.
            mMemberName.setText(KeyUtils.convertIntoUpperCase(memberName));

            mMemberId.setText(userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("patientId")));

            // Both photo paths are kept in fields because the photo click handler later decides
            // from them whether the zoom overlay can open.
            mLocalImagePath = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("local_photo_uri"));
            mCloudImagePath = userRegistrationCursor.getString(userRegistrationCursor.getColumnIndex("cloud_photo_uri"));

            // Photo precedence: a local path other than "NA" wins, then a cloud path starting with
            // the letter "h", otherwise the default profile drawable.
            if (mLocalImagePath != null && !mLocalImagePath.equals("NA")) {
                Log.d(TAG, "fetchDataFromDataBase(): LocalPath: " + mLocalImagePath);
                setImagePathToImageView(mLocalImagePath);
            } else if (mCloudImagePath != null && mCloudImagePath.startsWith("h")) {
                Log.d(TAG, "fetchDataFromDataBase(): CloudPath: " + mCloudImagePath);
                setImagePathToImageView(mCloudImagePath);
            } else {
                Log.d(TAG, "fetchDataFromDataBase(): DefaultPic");
                Glide.with(this).load(R.drawable.ic_profile_white).
                        apply(new RequestOptions().placeholder(R.drawable.ic_profile_white).
                                dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).
                        into(mMemberImageView);
            }
            // The cursor is closed on both branches so it is released whether or not a row was
            // found.
            userRegistrationCursor.close();
        } else if (userRegistrationCursor != null) {
            userRegistrationCursor.close();
        }
    }

    /**
     * Method used to fetch the value from the POJO and set into views.
     */
    private void fetchDataFromPojoObject() {
        // Fills the same views from mPatientDetail; the caller must have set it, because its
        // getters are called without a null check.
        Log.d(TAG, "fetchDataFromPojoObject()");
        mUserMobileNumber.setText(mPatientDetail.getPatientPhoneNumber());

        String emailId = mPatientDetail.getPatientEmailId();
        // Unlike the database path, any non-null email is shown here, including an empty one.
        if (emailId != null) {
            mEmailLinear.setVisibility(View.VISIBLE);
            mMemberEmailId.setText(emailId);
        } else {
            mEmailLinear.setVisibility(View.GONE);
        }

        String bloodGroup = mPatientDetail.getBloodGroup();
        if (bloodGroup != null) {
            // "NA" and "null" hide the row; the code is trimmed before mapping, so " 3 " displays
            // "B+".
            if (bloodGroup.equals("NA") || bloodGroup.equals("null")) {
                mBloodGroupLinear.setVisibility(View.GONE);
            } else {
                mBloodGroupLinear.setVisibility(View.VISIBLE);
                String bloodGroupCode = bloodGroup.trim();
                bloodGroup = getBloodGroup(bloodGroupCode);
                // A trimmed code of "0" maps to "NA" and is hidden here instead of being
                // displayed.
                if (!bloodGroupCode.equalsIgnoreCase("0")) {
                    mMemberBloodGroup.setText(bloodGroup);
                } else {
                    mBloodGroupLinear.setVisibility(View.GONE);
                }
            }
        } else {
            mBloodGroupLinear.setVisibility(View.GONE);
        }

        String memberGender = mPatientDetail.getSex();
        // Any non-null gender is shown, including an empty string, which displays as Male.
        if (memberGender != null) {
            mGenderLinear.setVisibility(View.VISIBLE);
            mMemberGender.setText(memberGender.equals("F") ? mFemale : mMale);
        } else {
            mGenderLinear.setVisibility(View.GONE);
        }

        String memberDOB = mPatientDetail.getDateOfBirth();
        // Here the date of birth is hidden only when it is null or "NA"; no dash check is made.
        if (memberDOB != null && !memberDOB.equals("NA")) {
            mDobLinear.setVisibility(View.VISIBLE);
            mMemberDateOfBirth.setText(memberDOB);
        } else {
            mDobLinear.setVisibility(View.GONE);
        }

        String place = mPatientDetail.getCity();
        if (place != null && !place.equals("NA")) {
            mLocationLinear.setVisibility(View.VISIBLE);
            mMemberPlace.setText(place);
        } else {
            mLocationLinear.setVisibility(View.GONE);
        }
        long height = mPatientDetail.getPatientHeight();
        Log.d(TAG, "height is " + height);
        // A height of 0 hides the row; other values are narrowed to int before formatting, so
        // values beyond the int range wrap around.
        if (height != 0) {
            mHeightLinear.setVisibility(View.VISIBLE);
            String patientHeight = DateTimeUtils.getPatientHeight((int) height) + " " + getResources().getString(R.string.cms);
            mMemberHeight.setText(patientHeight);
        } else {
            mHeightLinear.setVisibility(View.GONE);
        }

        // The weight is turned into text so the row can be hidden only when that text is exactly
        // "0"; otherwise the same divide-by-1000 formatting as the database path is used.
        String weight = String.valueOf(mPatientDetail.getPatientWeight());
        if (!weight.equals("0")) {
            mWeightLinear.setVisibility(View.VISIBLE);
            float weightValue = Float.parseFloat(weight) / 1000;
            String weightString = weightValue > 1 ? weightValue + " " + getResources().getString(R.string.kgs) : weightValue + " " + getResources().getString(R.string.kg);
            mMemberWeight.setText(weightString);
        } else {
            mWeightLinear.setVisibility(View.GONE);
        }


        // Only the first name is displayed in the name field on this path.
        String memberName = mPatientDetail.getPatientFirstName();

        mMemberName.setText(KeyUtils.convertIntoUpperCase(memberName));

        mMemberId.setText(String.valueOf(mPatientDetail.getPatientId()));

        // Same photo precedence as the database path: local path, then a cloud path starting with
        // "h", then the default drawable.
        mLocalImagePath = mPatientDetail.getPhotoUriLocal();
        mCloudImagePath = mPatientDetail.getPatientImage();

        if (mLocalImagePath != null && !mLocalImagePath.equals("NA")) {
            setImagePathToImageView(mLocalImagePath);
        } else if (mCloudImagePath != null && mCloudImagePath.startsWith("h")) {
            setImagePathToImageView(mCloudImagePath);
        } else {
            Glide.with(this).load(R.drawable.ic_profile_white).
                    apply(new RequestOptions().placeholder(R.drawable.ic_profile_white).
                            dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).
                    into(mMemberImageView);
        }

    }

    /**
     * Method used to convert the code into actual string
     * @param bloodGroup blood group code
     * @return actual string
     */
    private String getBloodGroup(String bloodGroup) {
        // Maps the string codes "1" to "8" onto the eight ABO/Rh groups; any other code, including
        // "0" or null-like text, returns "NA".
        String group;
        switch (bloodGroup) {
            case "1":
                group = "A+";
                break;
            case "2":
                group = "A-";
                break;
            case "3":
                group = "B+";
                break;
            case "4":
                group = "B-";
                break;
            case "5":
                group = "O+";
                break;
            case "6":
                group = "O-";
                break;
            case "7":
                group = "AB+";
                break;
            case "8":
                group = "AB-";
                break;
            default:
                group = "NA";
                break;
        }
        return group;
    }

    /**
     * Method used to set profile image to {@link CircleImageView}
     *
     * @param imagePath path to set
     */
    private void setImagePathToImageView(String imagePath) {
        // Glide tied to this fragment cancels the load when the fragment's lifecycle ends; the
        // default drawable shows until the image arrives and the result is kept in the disk cache.
        Log.d(TAG, "setImagePathToImageView(): ImagePath: " + imagePath);
        Glide.with(this).load(KeyUtils.makeUrlHttpsIfNot(imagePath)).
                apply(new RequestOptions().placeholder(R.drawable.ic_profile_white).
                        dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL)).
                into(mMemberImageView);
    }

    /**
     * Method invoked when the fragment get Attached to the Activity
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach(): onAttach called");
        // The cast throws ClassCastException if the host context does not implement
        // MemberDataInterface, so any host of this fragment must implement it.
        mMemberDataInterface = (MemberDataInterface) context;
    }

    /**
     * Method invoked to handle the back pressed action
     */
    @Override
    public void onBackPressHandle() {
        Log.d(TAG, "onBackPressHandle()");
        // A back press either closes the zoom overlay or, when no zoom is open, hides this
        // fragment and shows the member list or the dashboard.
        DashboardActivity dashboardActivity = (DashboardActivity) mActivity;
        if (!KeyUtils.isProfileZoom) {
            // Hides whichever fragment the dashboard currently tracks as visible before showing
            // the next one.
            dashboardActivity.hideFragment(dashboardActivity.mCurrentVisibleFragment);
            // The dashboard decides whether back returns to the member list or to the dashboard
            // home.
            if (dashboardActivity.ismShowMemberFragment()) {
                if (dashboardActivity.mMemberFragment == null) {
                    dashboardActivity.addFragment(new MemberFragment());
                } else {
                    dashboardActivity.showFragment(dashboardActivity.mMemberFragment);
                }
                // Refreshes the member list so changes made while this profile was open are shown.
                dashboardActivity.mMemberFragment.memberAdapter.notifyDataSetChanged();
                dashboardActivity.mCurrentVisibleFragment = dashboardActivity.mMemberFragment;
            } else {
                dashboardActivity.showFragment(dashboardActivity.mDashboardFragment);
                dashboardActivity.hideToolBarForDashboard();
            }
        } else {
            // While zoomed, back only closes the overlay and leaves this fragment visible.
            stopProfileAnimation();
        }
    }

    /**
     * Method invoked to create Option menu handle
     */
    @Override
    public void onCreateOptionMenuHandle() {

    }

    /**
     * Method invoked to handle the click actions
     *
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");
        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.member_appointments:
                Log.d(TAG, "onClick(): Appointments clicked");
                // Logs a named analytics event before navigating.
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "view_appointments_from_profile");
                mMemberDataInterface.showMemberAppointmentsFragment(mMemberSelectedId);
                break;
            case R.id.member_add_records:
                Log.d(TAG, "onClick(): Add Records clicked");
                // Online state is checked on each click; when offline the action is skipped and
                // the banner is shown again instead.
                if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "add_records_from_profile");
                    mMemberDataInterface.showMemberAddRecordsFragment(mMemberSelectedId);
                } else {
                    internetTextViewVisibility();
                }
                break;
            case R.id.member_records:
                Log.d(TAG, "onClick(): Records Clicked");
                if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                    KeyUtils.triggerClickEvent(mFireBaseAnalytics, "view_records_from_profile");
                    mMemberDataInterface.showMemberRecordsFragment(mMemberSelectedId);
                } else {
                    internetTextViewVisibility();
                }
                break;
            case R.id.merge_member:
                Log.d(TAG, "onClick(): Merge clicked");
                if (ConnectivityUtils.isInternetAvailable(mActivity)) {
                    // Merging needs another member to merge with, so a count of exactly 1 shows an
                    // alert instead of the member list.
                    int numberOfMember = mBelmelorDatabaseHelper.getNumberOfMember();
                    if (numberOfMember == 1) {
                        KeyUtils.alertMessage(mActivity.getString(R.string.text_for_no_member_for_merge), mActivity);
                    } else {
                        mMemberDataInterface.showMemberListFragment(mMemberSelectedId);
                    }
                } else {
                    internetTextViewVisibility();
                }
                break;
            case R.id.member_image:
                Log.d(TAG, "onClick(): Member Image clicked");
                // && binds tighter than ||, so the overlay opens when either the local path or the
                // cloud path is non-null and not "NA".
                if (mLocalImagePath != null && !mLocalImagePath.equals("NA") || mCloudImagePath != null && !mCloudImagePath.equals("NA")) {
                    mShouldHideFragment = false;
                    // The edit item is disabled and dimmed while the photo is zoomed; on the first
                    // open editProfileMenu may still be null, and then onPrepareOptionsMenu
                    // disables the item because mShouldHideFragment is false.
                    setHasOptionsMenu(true);
                    if (editProfileMenu != null) {
                        MenuItem menuItem = editProfileMenu.findItem(R.id.member_action_edit);
                        menuItem.setEnabled(false);
                        menuItem.getIcon().setAlpha(130);
                    }
                    // Shared static flag that onBackPressHandle reads to decide whether back
                    // should close the overlay.
                    KeyUtils.isProfileZoom = true;
                    mZoomRelativeLayout.setOnClickListener(this);
                    // Marks the overlay as open so exactly one later dismiss is handled.
                    isDismissZoomImage = true;
                    //Loading Animation
                    ScaleAnimation fade_in = new ScaleAnimation(0f, 1f, 0f, 1f, mMemberImageView.getPivotX(), mMemberImageView.getPivotY());
                    fade_in.setDuration(250);
                    fade_in.setStartOffset(250);
                    // true makes the set's linear interpolator apply to the scale animation it
                    // contains.
                    AnimationSet animation = new AnimationSet(true);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.addAnimation(fade_in);
                    mZoomRelativeLayout.setVisibility(View.VISIBLE);
                    // The overlay repeats the name already shown in the profile header.
                    mZoomMemberName.setText(mMemberName.getText().toString());

                    //Loading Image
                    if (mLocalImagePath != null && !mLocalImagePath.equals("NA")) {
                        Glide.with(this).load(KeyUtils.makeUrlHttpsIfNot(mLocalImagePath)).
                                apply(new RequestOptions().dontAnimate().diskCacheStrategy
                                        (DiskCacheStrategy.ALL)).
                                into(expandedImageView);
                    } else {
                        Glide.with(this).load(KeyUtils.makeUrlHttpsIfNot(mCloudImagePath)).
                                apply(new RequestOptions().dontAnimate().diskCacheStrategy
                                        (DiskCacheStrategy.ALL)).
                                into(expandedImageView);
                    }
                    mZoomRelativeLayout.startAnimation(animation);
                }
                break;
            case R.id.profile_zoom_relative_layout:
                Log.d(TAG, "onClick(): Zoomed member image clicked");
                // Tapping the open overlay closes it.
                stopProfileAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Method invoked when the fragment get created
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Captures the activity and builds the helpers before onCreateView runs, because view
        // creation and the database fill use them.
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        mActivity = getActivity();
        mKeyUtils = new KeyUtils(mActivity);
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(mActivity);

        if (getArguments() != null) {
            // Without arguments, mMemberSelectedId stays null until setSelectedMemberData or
            // fetchDataFromDataBase provides an id.
            mMemberSelectedId = getArguments().getString(KEY_MEMBER_ID);
        }
    }

    /**
     * Method invoked to create view
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        // Inflated without attaching; the framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_member_view, container, false);
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
        // Views must be bound before the connectivity check and the database fill, because both
        // write to them.
        initViews(view);
        BelmelorPatientApplication.getInstance().setConnectivityListener(this);
        checkConnection();
        // null keeps the id read from the arguments in onCreate.
        fetchDataFromDataBase(null);
        return view;
    }

    /**
     * Method used to initialise the views
     *
     * @param view inflated root view
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        // Binds every view and attaches this fragment as the click listener for the action
        // buttons, the photo and the zoom overlay.
        Log.d(TAG, "initViews(): Initializing views");
        mAppBarLayout = view.findViewById(R.id.member_view_app_bar_layout);
        mUserMobileNumber = view.findViewById(R.id.user_mobile_number);
        mMemberEmailId = view.findViewById(R.id.member_email_id);
        mMemberBloodGroup = view.findViewById(R.id.member_blood_group);
        mMemberGender = view.findViewById(R.id.member_gender);
        mMemberDateOfBirth = view.findViewById(R.id.member_date_of_birth);
        mMemberPlace = view.findViewById(R.id.member_place);
        mMemberHeight = view.findViewById(R.id.member_height);
        mMemberWeight = view.findViewById(R.id.member_weight);
        mMemberName = view.findViewById(R.id.member_name);
        mMemberId = view.findViewById(R.id.member_id);
        mNestedLinearLayout = view.findViewById(R.id.nested_linear_layout);
        mZoomMemberName = view.findViewById(R.id.member_profile_name);
        // Each action button shows its icon as a top compound drawable above its label.
        TextView mergeMember = view.findViewById(R.id.merge_member);
        mergeMember.setOnClickListener(this);
        // The merge button is given the disabled merge icon, although its click listener is still
        // attached.
        mergeMember.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(mActivity, R.drawable.ic_merge_disabled), null, null);
        TextView appointments = view.findViewById(R.id.member_appointments);
        appointments.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(mActivity, R.drawable.ic_member_appointments), null, null);
        appointments.setOnClickListener(this);

        TextView addRecords = view.findViewById(R.id.member_add_records);
        addRecords.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(mActivity, R.drawable.add_records), null, null);
        addRecords.setOnClickListener(this);

        // This button opens the member's records list.
        TextView videoConsultation = view.findViewById(R.id.member_records);
        videoConsultation.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(mActivity, R.drawable.records), null, null);
        videoConsultation.setOnClickListener(this);

        mMemberImageView = view.findViewById(R.id.member_image);
        mMemberImageView.setOnClickListener(this);

        mEmailLinear = view.findViewById(R.id.email_linear);
        mBloodGroupLinear = view.findViewById(R.id.blood_linear);
        mGenderLinear = view.findViewById(R.id.gender_linear);
        mDobLinear = view.findViewById(R.id.dob_linear);
        mLocationLinear = view.findViewById(R.id.location_linear);
        mHeightLinear = view.findViewById(R.id.height_linear);
        mWeightLinear = view.findViewById(R.id.weight_linear);

        expandedImageView = view.findViewById(R.id.expanded_profile_picture);
        mZoomRelativeLayout = view.findViewById(R.id.profile_zoom_relative_layout);
        // The overlay listener is set here and again each time the overlay opens.
        mZoomRelativeLayout.setOnClickListener(this);
        mInternetTextView = view.findViewById(R.id.member_view_no_internet_textview);
    }

    /**
     * Method used to handle the change in visibility of a view which cant be handle normally
     */
    private void internetTextViewVisibility() {
        // Hides the banner and shows it again 50 ms later on a Handler bound to the current
        // thread's Looper, so an offline tap produces a visible change even when the banner is
        // already showing.
        Log.d(TAG, "internetTextViewVisibility()");
        mInternetTextView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInternetTextView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }


    /**
     * Method invoked when fragment is destroyed
     */
    @Override
    public void onDestroy() {
        // Clears the application's connectivity listener so no updates are delivered to this
        // destroyed fragment.
        super.onDestroy();
        BelmelorPatientApplication.getInstance().setConnectivityListener(null);
    }

    /**
     * Method invoked when the Fragment stats changed
     *
     * @param hidden Flag to know that the fragment is hidden or not
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged(): IsHidden: " + hidden);
        // Fragments on the dashboard are shown and hidden rather than recreated, so each time this
        // one reappears the keyboard is hidden, the app bar is expanded and the listener and
        // banner state are refreshed.
        if (!hidden) {
            KeyUtils.hideSoftKeyboard(mActivity, mMemberImageView);
            if (mAppBarLayout != null) {
                mAppBarLayout.setExpanded(true);
            }
            BelmelorPatientApplication.getInstance().setConnectivityListener(this);
            checkConnection();
        }
    }

    /**
     * Method invoked when there is internet connectivity changes
     *
     * @param isConnected Flag to know that thr internet is connected or not
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called by the connectivity receiver while this fragment is the registered listener.
        Log.d(TAG, "onNetworkConnectionChanged(): IsConnected: " + isConnected);
        setInternetLayoutVisibility(isConnected);
    }

    /**
     * Method invoked to prepare the Options Menu
     *
     * @param menu options menu
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // Caches the menu for later enable or disable calls; findItem assumes the menu contains
        // member_action_edit.
        super.onPrepareOptionsMenu(menu);
        Log.d(TAG, "onPrepareOptionsMenu(): onPrepareOptionsMenu called");
        editProfileMenu = menu;
        MenuItem menuItem = menu.findItem(R.id.member_action_edit);
        // mShouldHideFragment starts false and becomes true only after a zoom is dismissed; until
        // then the edit item stays disabled with alpha 130 instead of 255.
        if (mShouldHideFragment) {
            menuItem.setEnabled(true);
            menuItem.getIcon().setAlpha(255);
        } else {
            menuItem.setEnabled(false);
            menuItem.getIcon().setAlpha(130);
        }
    }

    /**
     * Method invoked when the screen touched handle
     *
     * @param view  touched view
     * @param event touch event
     * @return true
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Log.d(TAG, "onTouch()");
        // Pans and pinch-zooms the touched image by writing a transform matrix; the view must be a
        // CircleImageView or the cast throws ClassCastException.
        ImageView imageView = (CircleImageView) view;
        System.out.println("matrix=" + savedMatrix.toString());
        // Masking out the pointer index lets second-finger down and up events match their
        // constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // pressed first finger.
            case MotionEvent.ACTION_DOWN:
                // Snapshots the transform and the touch point so each move is measured from where
                // the gesture began.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // when second finger pressed.
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger more than 10 pixels from the first starts a zoom, which
                // keeps oldDist from being near zero in the later division.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    mode = ZOOM;
                }
                break;

            // when the fingers are released.

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture; moves are ignored until a new first-finger
                // down.
                mode = NONE;
                break;

            // when the fingers moves after press.
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Drag offsets are measured from the start point; for example, starting at
                    // (100,100) and moving to (130,90) translates the snapshot by (30,-10).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Scale is the ratio to the starting spacing; for example, an oldDist of
                        // 100 and a newDist of 150 scale the snapshot by 1.5 around the finger
                        // midpoint.
                        float scale = (newDist / oldDist);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // this methods sets zoom & pan value
        imageView.setImageMatrix(matrix);
        // Returning true consumes every event so the gesture continues to arrive here.
        return true;
    }

    /**
     * Method to load the image in to image view
     *
     * @param profileImage image path to load
     */
    public void setProfileImageToImageView(String profileImage) {
        Log.d(TAG, "setProfileImageToImageView(): Image: " + profileImage);
        // Loads the given path into the member photo; unlike setImagePathToImageView it sets no
        // placeholder.
        Glide.with(this).load(KeyUtils.makeUrlHttpsIfNot(profileImage)).
                apply(new RequestOptions().
                        dontAnimate().
                        diskCacheStrategy(DiskCacheStrategy.ALL)).
                into(mMemberImageView);
    }

    /**
     * Method to set the selected member data
     *
     * @param mPatientId     Id of the patient
     * @param mPatientDetail POJO object used to carry List of Data
     */
    public void setSelectedMemberData(String mPatientId, PatientDetail mPatientDetail) {
        Log.d(TAG, "setSelectedMemberData(): MemberId: " + mPatientId);
        // Updates the selected id first, so the null-detail branch reloads this new member from
        // the database.
        this.mMemberSelectedId = mPatientId;
        this.mPatientDetail = mPatientDetail;
        if (mPatientDetail == null) {
            fetchDataFromDataBase(null);
        } else {
            fetchDataFromPojoObject();
            // The snack bar is shown only when fresh profile data was supplied directly.
            mKeyUtils.setSnackBar(mNestedLinearLayout, getString(R.string.profile_updated));
        }
    }

    /**
     * Method to return the {@link #mMemberSelectedId}
     *
     * @return mMemberSelectedId
     */
    public String getmMemberSelectedId() {
        // Exposes the current member id, which fetchDataFromDataBase and setSelectedMemberData may
        // have changed since creation.
        return mMemberSelectedId;
    }

    /**
     * Method to calculate the distance between two points
     *
     * @param event touch event
     * @return float
     */
    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; the event must carry at least two pointers;
        // for example, (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Method to calculate the Mid point and set the values to the point passed in parameter
     *
     * @param point point to set
     * @param event touch event
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two pointer positions into the given point; for example, (0,0) and (30,40)
        // give (15,20).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Method invoked to close the zoom image layout
     */
    private void stopProfileAnimation() {
        Log.d(TAG, "stopProfileAnimation()");
        // Runs only while the overlay is open, so repeated back presses or overlay taps close it
        // once.
        if (isDismissZoomImage) {
            // Re-enables the edit item with full alpha and clears the shared zoom flag, so the
            // next back press navigates again.
            mShouldHideFragment = true;
            setHasOptionsMenu(true);
            MenuItem menuItem = editProfileMenu.findItem(R.id.member_action_edit);
            menuItem.setEnabled(true);
            menuItem.getIcon().setAlpha(255);
            KeyUtils.isProfileZoom = false;
            // Shrinks the overlay from full size to 0 around the member image's pivot over 250 ms,
            // after a 50 ms delay.
            ScaleAnimation fade_in = new ScaleAnimation(1f, 0f, 1f, 0f, mMemberImageView.getPivotX(), mMemberImageView.getPivotY());
            fade_in.setDuration(250);
            fade_in.setStartOffset(50);
            AnimationSet animation = new AnimationSet(true);
            animation.setInterpolator(new LinearInterpolator());
            animation.addAnimation(fade_in);
            mZoomRelativeLayout.startAnimation(animation);
            mZoomRelativeLayout.setVisibility(View.GONE);
            isDismissZoomImage = false;
        }
    }

    /**
     * Interface for passing the data to the host activity
     */
    public interface MemberDataInterface {
        /**
         * Implemented by the host activity; each method receives the selected member id and shows
         * the matching screen for that member.
         */
        void showMemberListFragment(String mSelectedMemberId);

        void showMemberRecordsFragment(String selectedMemberId);

        void showMemberAppointmentsFragment(String selectedMemberId);

        void showMemberAddRecordsFragment(String selectedMemberId);
    }
}
