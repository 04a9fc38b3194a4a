/*
 * Shows the signed-in patient's favorite doctors in a two-column grid, reading them either from
 * the local SQLite store or from the server according to the shared KeyUtils.isFavFetchFromNetwork
 * flag. When the flag is false it sends a Volley GET, decrypts the "doctor_favorite_list" payload,
 * parses each entry with Gson and passes the list to SaveFavoriteData, which writes it to the
 * database off the main thread and reads it back into display objects. Each path that produces a
 * non-empty list ends in updateFavDoctorUi, which sorts by doctor name and builds a new adapter.
 * The fragment is also the adapter's click listener and the host's back-press handler.
 */
package com.belmelor.patient.belmelor.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.BookAppointmentsActivity;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.adapter.FavoriteListAdapter;
import com.belmelor.patient.belmelor.animator.FadeInLeftAnimator;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.BackPressInterFace;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.DoctorFav;
import com.belmelor.patient.belmelor.model.FavoriteDoctorAddress;
import com.belmelor.patient.belmelor.model.FavoritesJson;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callback interface and BackPressInterFace, so the list adapter and the
 * host activity can call back into this fragment.
 */
public class FavoriteFragment extends Fragment implements FavoriteListAdapter.OnItemClickListener, BackPressInterFace {

    private static final String TAG = FavoriteFragment.class.getSimpleName();
    /**
     * Set by a cast in onCreateView and null before then; the network callbacks, dialogs and
     * back-press handling all go through it.
     */
    private DashboardActivity mActivity;
    /**
     * Set in onCreate, before any load starts; SaveFavoriteData reaches it through its weak
     * fragment reference on the background thread.
     */
    private BelmelorDatabaseHelper mBelmelorDatabaseHelper;
    private RecyclerView mRecyclerView;
    /**
     * Each fetch replaces this reference with a new dialog, so every dismiss call acts on the
     * dialog from the most recent fetch.
     */
    private ProgressDialog mProgressDialog;
    private TextView mNoRecordsTextView;
    /**
     * Retry layout, shown when no connection is found; its try_again button starts a new network
     * fetch.
     */
    private View mInternetView;
    private RelativeLayout mParentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate(): onCreate called");
        super.onCreate(savedInstanceState);
        // Obtained here, ahead of onActivityCreated, so the database is ready when the first load
        // reads from it.
        mBelmelorDatabaseHelper = BelmelorDatabaseHelper.getInstance(getContext());

    }

    /**
     * Builds the views only; loading waits for onActivityCreated, which runs after mActivity and
     * the view fields below are set.
     */
    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView(): onCreateView called");
        View view = inflater.inflate(R.layout.favorite_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.favorite_recycleview);
        // The cast fails with ClassCastException if the fragment is hosted by any activity other
        // than DashboardActivity.
        mActivity = (DashboardActivity) getActivity();
        mNoRecordsTextView = view.findViewById(R.id.no_favorite_text);
        // Stays hidden until a load shows the list is empty.
        mNoRecordsTextView.setVisibility(View.GONE);
        mInternetView = view.findViewById(R.id.favorite_internet_layout);
        mParentLayout = view.findViewById(R.id.favorite_parent_layout);
        Button mTryAgainButton = view.findViewById(R.id.try_again);
        mTryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry layout is hidden before connectivity is checked, and shown again if
                // the device is still offline.
                mInternetView.setVisibility(View.GONE);
                boolean isInternetConnected = (ConnectivityUtils.isInternetAvailable(mActivity));
                if (isInternetConnected) {
                    // A retry always goes to the network, whatever the value of
                    // KeyUtils.isFavFetchFromNetwork, and it needs a fresh dialog because the
                    // callbacks dismiss mProgressDialog.
                    mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
                    fetchNetworkData();
                    // The request is asynchronous, so the list is made visible here before any
                    // response arrives.
                    internetLayoutVisibility(false);
                } else {
                    internetLayoutVisibility(true);
                }
            }
        });

        return view;
    }

    // Function is used to get message on snack bar for those doctors who are not in active state.
    @Override
    public void showSnackBar() {
        // Uses a new KeyUtils instance for each call and attaches the snack bar to the parent
        // layout.
        new KeyUtils(mActivity).setSnackBar(mParentLayout, getResources().getString(R.string.doctor_not_alive));
    }

    @Override
    public void noFavoriteDoctor() {
        Log.d(TAG, "noFavoriteDoctor(): No favorite doctor in the list");
        // This method will be called when no favorite doctor is available.
        mRecyclerView.setVisibility(View.GONE);
        // Only the empty-state text is shown; the adapter is left as it is.
        mNoRecordsTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bookAppointment(FavoritesJson favoritesJson) {
        Log.d(TAG, "bookRevisitLatestAppointment(): Clicked on book button");
        // Only the first DoctorFav is read. Every list given to the adapter comes from
        // getDoctorInfoFromDb, which builds exactly one doctor with one address per entry.
        if (!favoritesJson.getDoctorFav().get(0).isBookingAllowed()) {
            Log.d(TAG, "Call button pressed");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // When booking is not allowed, ACTION_DIAL opens the dialer with the default number
            // filled in and places no call itself.
            intent.setData(Uri.parse(mActivity.getResources().getString(R.string.default_phone_no)));
            startActivity(intent);
        } else {
            // Passes the doctor id and the id of the first stored address; the other arguments are
            // fixed at zero, null and false.
            BookAppointmentsActivity.start(getActivity(), favoritesJson.getFavDoctorId(), 0, 0, favoritesJson.getDoctorFav().get(0).getAddress().get(0).getAddressId(), 0, null, false);
        }
    }

    @Override
    public void showDoctorDetail(FavoritesJson favoritesJson) {
        Log.d(TAG, "showDoctorDetail(): Showing doctor details when clicked on any doctor");
        // Relies on the same one-doctor, one-address shape as bookAppointment.
        DoctorDetailsActivity.start(getActivity(), favoritesJson.getFavDoctorId(), favoritesJson.getDoctorFav().get(0).getAddress().get(0).getAddressId());
    }

    /**
     * Left empty: this fragment adds nothing to the options menu.
     */
    @Override
    public void onCreateOptionMenuHandle() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated(): onActivityCreated called");
        // Loading starts here, after onCreateView has set mActivity and the view fields that the
        // fetch methods use.
        fetchDataFromDBOrNetwork();

    }

    private void fetchDataFromDBOrNetwork() {
        // The dialog is shown before the source is chosen; each branch below dismisses it on its
        // own path, in some cases through a callback that runs later.
        mProgressDialog = KeyUtils.showProgressDialog(mActivity, getResources().getString(R.string.please_wait));
        // On basis of below flag view the favorite doctor list.
        if (!(KeyUtils.isFavFetchFromNetwork)) {
            // A false flag means no successful network load is on record, so the server is asked
            // first when a connection exists.
            boolean isInternetConnected = (ConnectivityUtils.isInternetAvailable(mActivity));
            if (isInternetConnected) {
                internetLayoutVisibility(false);
                fetchNetworkData();
            } else {
                // When offline, the dialog is dismissed at once and the retry layout replaces the
                // list.
                mProgressDialog.dismiss();
                internetLayoutVisibility(true);
            }
        } else {
            // A true flag means the database already holds the last list parsed from the server,
            // so no request is sent.
            internetLayoutVisibility(false);
            ArrayList<FavoritesJson> favList = new ArrayList<>();
            // getDoctorInfoFromDb returns null when no rows exist, which is why both null and size
            // are checked.
            favList = getDoctorInfoFromDb(favList);
            if (favList != null && favList.size() > 0) {
                updateFavDoctorUi(favList);
            } else {
                Log.d(TAG, "getDoctorInfoFromDb(): No Records in DB");
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.INVISIBLE);
                mNoRecordsTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    //method for fetching data from the server
    private void fetchNetworkData() {
        // Builds an encrypted query from the patient's phone number, sends it and routes the reply
        // to the database path or the save task.
        Log.d(TAG, "fetchNetworkData(): Fetching favorite list from network");
        // The value returned is the session phone number, which serves as the patient key in the
        // query.
        String searchQuery = getPrimaryPatientId();

        try {
            // The phone number is encrypted with the symmetric key and then URL-encoded as UTF-8,
            // so the ciphertext can sit in the URL in place of the "<patient_number>" placeholder.
            String urls = URLEncoder.encode(EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).encText(searchQuery), "UTF-8");
            Log.d(TAG, " URLs :" + urls);
            searchQuery = UrlConstants.FAVORITES_SEARCH_URL
                    .replace("<patient_number>", urls);
        } catch (Exception e) {
            // A failure here ends the fetch with the alert dialog, and no request is queued.
            Log.d(TAG, "fetchNetworkData(): Exception occurred while encrypting URL, Exception is: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            handleFavoritiesSearchException();
            return;
        }

        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        Request stringRequest = new StringRequest(Request.Method.GET, searchQuery, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "fetchNetworkData(): Response is: " + response);
                // A literal "{}" body means the server sent no list; the flag is cleared and
                // whatever the database already holds is shown.
                if (response.equals("{}")) {
                    KeyUtils.isFavFetchFromNetwork = false;
                    // This cursor is used only to count rows; getDoctorInfoFromDb opens and closes
                    // its own cursor.
                    Cursor cursor = mBelmelorDatabaseHelper.getFavoriteDoctorDetail();
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            ArrayList<FavoritesJson> favList = new ArrayList<>();
                            favList = getDoctorInfoFromDb(favList);
                            if (favList != null && favList.size() > 0) {
                                updateFavDoctorUi(favList);
                            }
                        } else {
                            // With no rows on the server or in the database, the alert's OK action
                            // runs the host's back-press handling.
                            KeyUtils.showAlertDialog(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.onBackPressed();
                                }
                            }, getString(R.string.server_request_failure), mActivity, getResources().getString(R.string.ok));
                        }
                        // Closed only when non-null, after both the count check and the nested
                        // read are done.
                        cursor.close();
                    }
                } else {
                    // The flag is set before parsing. If decryption or parsing then fails, it is
                    // reset so later opens try the network again.
                    KeyUtils.isFavFetchFromNetwork = true;
                    try {
                        // The body must be a JSON object whose "doctor_favorite_list" value is an
                        // encrypted string holding a JSON array.
                        JSONObject jsonObject = new JSONObject(response);
                        Log.d(TAG, "fetchNetworkData(): encrypted data :" + jsonObject.getString("doctor_favorite_list"));
                        String decryptedData = EncodeDecodeInstance.getInstance(KeyUtils.getSymmetricKey()).decText(jsonObject.getString("doctor_favorite_list"));
                        Log.d(TAG, "fetchNetworkData(): Decrypted data is: " + decryptedData);
                        JSONArray jsonArray = new JSONArray(decryptedData);
                        // An empty decrypted array clears the flag and shows the empty message;
                        // the database is left as it is.
                        if (jsonArray.toString().equals("[]")) {
                            KeyUtils.isFavFetchFromNetwork = false;
                            mRecyclerView.setVisibility(View.GONE);
                            mNoRecordsTextView.setVisibility(View.VISIBLE);
                        } else {
                            FavoritesJson favoritesIdJson = null;
                            ArrayList<FavoritesJson> favList = new ArrayList<>();
                            Gson gson = new Gson();
                            // A JSONException from getString skips only that element. A Gson parse
                            // error is not a JSONException, so it reaches the outer catch.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    favoritesIdJson = gson.fromJson(jsonArray.getString(i), FavoritesJson.class);
                                    favList.add(favoritesIdJson);
                                } catch (JSONException jsonException) {
                                    Log.d(TAG, "fetchNetworkData(): Exception occurred while adding favorites to list: " + jsonException.toString());
                                    jsonException.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(jsonException);
                                }
                            }
                            if (favList.size() > 0) {
                                // AsyncTask takes String parameters here, so the parsed list is
                                // serialized back to JSON and rebuilt with a TypeToken in
                                // doInBackground.
                                String jsonInString = new Gson().toJson(favList);
                                // The task holds the fragment weakly; if the fragment is collected
                                // before the task runs, nothing is saved or shown.
                                SaveFavoriteData saveFavoriteData = new SaveFavoriteData(FavoriteFragment.this);
                                saveFavoriteData.execute(jsonInString);
                            } else {
                                // Reached when every element was skipped, so nothing is saved.
                                mRecyclerView.setVisibility(View.GONE);
                                mNoRecordsTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // Decryption or JSON errors end here; the flag is cleared and the alert
                        // dialog leads back.
                        Log.d(TAG, "fetchNetworkData(): Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        KeyUtils.isFavFetchFromNetwork = false;
                        handleFavoritiesSearchException();
                    }
                }
                // Runs for each branch of the response, including the one where the save task is
                // still running, so the dialog closes before the grid appears.
                mProgressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "fetchNetworkData(): Error occurred: " + error.toString());
                // Network errors leave the flag as it was and show the same alert as a parse
                // failure.
                handleFavoritiesSearchException();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built for each request by KeyUtils.putTokenIntoHeader.
                return KeyUtils.putTokenIntoHeader(mActivity);
            }
        };
        // Sets a 30,000 ms initial timeout with Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide request queue; the reply comes back through the listeners
        // above.
        BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
    }

    // Function to handle the exception occurred during searching data from network
    private void handleFavoritiesSearchException() {
        // Dismisses the dialog from the most recent fetch before the alert is shown.
        mProgressDialog.dismiss();
        // The alert's OK action runs the host's onBackPressed.
        KeyUtils.showAlertDialog(new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        }, getString(R.string.server_request_failure), mActivity, getResources().getString(R.string.ok));
    }

    //Async task is used to save list into sqlite db
    private static class SaveFavoriteData extends AsyncTask<String, Void, ArrayList<FavoritesJson>> {

        // only retain a weak reference to the fragment
        WeakReference<FavoriteFragment> fragmentReference;
        /**
         * Keeps only a weak reference, so the task does not hold the fragment in memory while the
         * background work runs.
         */
        SaveFavoriteData(FavoriteFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        /**
         * Rebuilds the list from JSON, saves it through the fragment's database helper, then
         * passes it to getDoctorInfoFromDb. That call clears the list and refills it from database
         * rows, so the UI shows what was stored. Returns null if the fragment was collected.
         */
        @Override
        protected ArrayList<FavoritesJson> doInBackground(final String... params) {
            Log.d(TAG, "INNER CLASS: SaveFavoriteData, doInBackground()");
            String jsonString = params[0];
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<FavoritesJson>>() {
            }.getType();

            ArrayList<FavoritesJson> favArrayList = gson.fromJson(jsonString, listType);
            FavoriteFragment fragment = fragmentReference.get();
            if(fragment != null){
                fragment.mBelmelorDatabaseHelper.saveFavoriteDoctorList(favArrayList);
                // May also return null if the database has no rows after the save.
                return fragment.getDoctorInfoFromDb(favArrayList);
            }
            return null;
        }

        /**
         * Runs on the main thread; the fragment is fetched again because it may have been
         * collected during the background work.
         */
        @Override
        protected void onPostExecute(ArrayList<FavoritesJson> favList) {
            super.onPostExecute(favList);
            if(favList != null){
                FavoriteFragment fragment = fragmentReference.get();
                if(fragment != null)
                    fragment.updateFavDoctorUi(favList);
            }
        }
    }

    //function is used to update the favorite list in ui.
    private void updateFavDoctorUi(ArrayList<FavoritesJson> favoritesDoctorList) {
        // Dismiss the progress bar
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        // A null or empty list shows the empty-state text. Otherwise the list is sorted in place
        // before the adapter is built, so the grid follows that order.
        if (favoritesDoctorList != null && favoritesDoctorList.size() > 0) {
            mNoRecordsTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            sortFavDoctorList(favoritesDoctorList);
            initViews(favoritesDoctorList);
        } else {
            mNoRecordsTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    //function to get doctor favorite information from db
    private ArrayList<FavoritesJson> getDoctorInfoFromDb(ArrayList<FavoritesJson> doctorInfo) {
        // Builds one FavoritesJson per favorites row, each wrapping exactly one DoctorFav with
        // exactly one address. It returns the passed list refilled, or null when the cursor is
        // null or empty, in which case the passed list is left untouched.
        ArrayList<FavoritesJson> favoritesDoctorList;
        Log.d(TAG, "getDoctorInfoFromDb(): Fetch favorite doctor list from DB");
        Cursor cursor = mBelmelorDatabaseHelper.getFavoriteDoctorDetail();
        if (cursor != null && cursor.getCount() > 0) {
            //checking arraylist object is null or not
            if (doctorInfo == null) {
                doctorInfo = new ArrayList<>();
            } else {
                // Clearing means the caller's entries are replaced, not appended to;
                // SaveFavoriteData depends on this when it passes in its freshly parsed list.
                doctorInfo.clear();
            }
            Log.d(TAG, "getDoctorInfoFromDb(): CursorCount: " + cursor.getCount());
            // The cursor is moved to the first row, and the loop is bounded by getCount rather
            // than by the result of moveToNext.
            cursor.moveToFirst();
            for (int index = 0; index < cursor.getCount(); index++) {

                FavoritesJson favoritesJson = new FavoritesJson();
                List<DoctorFav> fragFavoriteDoctorArrayList = new ArrayList<>();
                DoctorFav doctorObj = new DoctorFav();
                ArrayList<FavoriteDoctorAddress> favoriteDoctorAddresses = new ArrayList<>();
                FavoriteDoctorAddress favoriteDoctorAddress = new FavoriteDoctorAddress();

                // get the values from cursor and put them into the doctor and address objects
                doctorObj.setDoctorImage(cursor.getString(cursor.getColumnIndex("doctorImage")));
                doctorObj.setFirstName(cursor.getString(cursor.getColumnIndex("name")));
                doctorObj.setCategoryType(cursor.getString(cursor.getColumnIndex("categoryType")));
                doctorObj.setRecommendations(cursor.getInt(cursor.getColumnIndex("recommendations")));
                doctorObj.setYearOfExperience(cursor.getInt(cursor.getColumnIndex("experience")));
                // The flag is stored as text; parseBoolean gives true only for "true" in any case,
                // so null or any other value becomes false.
                boolean isBookingAllowed = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbookingallowed")));
                doctorObj.setBookingAllowed(isBookingAllowed);

                // The clinic name column is stored in the address's house-number field, and the
                // adapter reads it from there.
                favoriteDoctorAddress.setHouseNum(cursor.getString(cursor.getColumnIndex("clinicName")));
                favoriteDoctorAddress.setLocation(cursor.getString(cursor.getColumnIndex("doctorAddress")));
                favoriteDoctorAddress.setAddressId(cursor.getInt(cursor.getColumnIndex("addressId")));
                // Parsed the same way as isbookingallowed; this address-alive flag is what the
                // adapter can check before calling showSnackBar.
                boolean isActiveAddress = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_address_live")));
                favoriteDoctorAddress.setAddressAlive(isActiveAddress);
                favoriteDoctorAddresses.add(favoriteDoctorAddress);
                doctorObj.setAddress(favoriteDoctorAddresses);
                fragFavoriteDoctorArrayList.add(doctorObj);

                favoritesJson.setFavAddressId(favoriteDoctorAddress.getAddressId());
                favoritesJson.setFavDoctorId(cursor.getInt(cursor.getColumnIndex("_doctorId")));
                // Read again for each row and parsed as a long; a value that is not numeric throws
                // NumberFormatException.
                favoritesJson.setFavPatientId(Long.parseLong(mBelmelorDatabaseHelper.getPrimaryPatientId(mActivity)));
                favoritesJson.setDoctorFav(fragFavoriteDoctorArrayList);

                doctorInfo.add(favoritesJson);

                cursor.moveToNext();
            }
            favoritesDoctorList = doctorInfo;
        } else {
            favoritesDoctorList = null;
        }
        // The cursor is closed on both branches, including when it had no rows.
        if (cursor != null) {
            cursor.close();
        }
        return favoritesDoctorList;
    }

    @Override
    public void onBackPressHandle() {
        // Does nothing before onCreateView sets mActivity. Otherwise it hides the current
        // fragment, shows the dashboard fragment and resets the toolbar title and logo.
        if (mActivity != null) {
            mActivity.hideFragment(mActivity.mCurrentVisibleFragment);
            mActivity.showFragment(mActivity.mDashboardFragment);
            if (mActivity.mActionBar != null)
                mActivity.setVisibilityViewsOfToolBar("", R.drawable.ic_athancare_logo_blue_small);

            mActivity.hideToolBarForDashboard();
        }
    }

    /**
     * Function to get Latest Primary Patient
     */
    private String getPrimaryPatientId() {
        Log.d(TAG, "getPrimaryPatientId(): Fetching primary PatientId");
        SessionManagerHelper mSessionManagerHelper = new SessionManagerHelper(mActivity);
        // The session details map is read under the "phonenumber" key and cast to String.
        return (String) mSessionManagerHelper.getUserDetails().get("phonenumber");
    }

    //Function is used to sort doctor list by name
    private void sortFavDoctorList(ArrayList<FavoritesJson> doctorInfo) {
        Log.d(TAG, "sortFavDoctorList(): Sorting list");
        // Names are compared after KeyUtils.convertIntoUpperCase, so "ann" and "Bob" sort as "ANN"
        // before "BOB".
        Collections.sort(doctorInfo, new Comparator<FavoritesJson>() {
            @Override
            public int compare(FavoritesJson lhs, FavoritesJson rhs) {
                // If either full name is null the comparator returns 0, so that pair counts as
                // equal; Collections.sort is stable and keeps their order.
                if (lhs.getDoctorFav().get(0).getFullName(false) != null && rhs.getDoctorFav().get(0).getFullName(false) != null) {
                    String lhsName = KeyUtils.convertIntoUpperCase(lhs.getDoctorFav().get(0).getFullName(false));
                    String rhsName = KeyUtils.convertIntoUpperCase(rhs.getDoctorFav().get(0).getFullName(false));
                    return lhsName.compareTo(rhsName);
                }
                return 0;
            }
        });
    }

    @Override
    public void internetLayoutVisibility(boolean isVisible) {
        Log.d(TAG, "internetLayoutVisibility(): Set visibility of internet layout");
        // true shows only the retry layout, hiding the list and the empty text. false hides the
        // retry layout and shows the list, leaving the empty text as it was.
        if (isVisible) {
            mRecyclerView.setVisibility(View.GONE);
            mNoRecordsTextView.setVisibility(View.GONE);
            mInternetView.setVisibility(View.VISIBLE);
        } else {
            mInternetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    // This function set up the adapter with favorite doctor list
    private void initViews(ArrayList<FavoritesJson> favoritesDoctorList) {
        Log.d(TAG, "initViews(): Initializing views");
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new FadeInLeftAnimator());
        // A new adapter is built on each update, with this fragment as its click listener.
        FavoriteListAdapter mFavListAdapter = new FavoriteListAdapter(mActivity, favoritesDoctorList, FavoriteFragment.this);
        // The animator was set just above, so requireNonNull does not throw here; additions and
        // removals each animate over 500 ms.
        Objects.requireNonNull(mRecyclerView.getItemAnimator()).setAddDuration(500);
        mRecyclerView.getItemAnimator().setRemoveDuration(500);
        mRecyclerView.setAdapter(mFavListAdapter);
    }

}
