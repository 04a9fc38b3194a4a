/*
 * Lists the patient's favorite doctors in a RecyclerView and lets the user remove one. Each row is
 * built from the first DoctorFav of a FavoritesJson: its name, experience, recommendations, first
 * clinic address, and a photo that Glide loads and this code rounds before showing it. Taps on a
 * row, its book button or its favorite icon go through the ViewHolder's onClick to the host's
 * OnItemClickListener. Tapping the favorite icon saves the row position in mAdapterPosition and
 * sends an encrypted POST to delete the favorite on the server. On success the local database
 * entry and the list item are removed, and the host is told if the list is now empty.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.EncodeDecodeInstance;
import com.belmelor.patient.belmelor.helper.ImageConverter;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.model.DoctorFav;
import com.belmelor.patient.belmelor.model.FavoriteDoctorAddress;
import com.belmelor.patient.belmelor.model.FavoritesJson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoritesViewHolder> {

    private static final String TAG = "FavoriteListAdapter";
    /**
     * Holds the caller's list by reference, so removals made in the delete callback also change
     * the caller's list.
     */
    private List<FavoritesJson> mFavoritesList;
    private Activity mActivity;
    /**
     * Position of the row whose removal is in flight; set in onClick just before the request and
     * read in the success callback, so it always holds the most recently tapped position.
     */
    private int mAdapterPosition;
    private OnItemClickListener mOnItemClickListener;
    private FirebaseAnalytics mFireBaseAnalytics;
    /**
     * A new dialog is created for each delete request and dismissed in both the success and the
     * error callback.
     */
    private ProgressDialog mProgressDialog;

    public FavoriteListAdapter(Activity activity, List<FavoritesJson> favoritesList, OnItemClickListener onItemClickListener) {
        Log.i(TAG, "FavoriteListAdapter()");
        this.mFavoritesList = favoritesList;
        this.mActivity = activity;
        this.mOnItemClickListener = onItemClickListener;
        this.mFireBaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Retrieving primary profile number. All Applicant profiles are associated with this number
     *
     * @return: the primary profile number
     */
    private String getPrimaryPatientId() {
        // The session's phonenumber entry is used as the patient id; HashMap.get returns null if
        // that key is missing.
        SessionManagerHelper sessionManagerHelper = new SessionManagerHelper(mActivity);
        HashMap<String, String> user = sessionManagerHelper.getUserDetails();
        return user.get("phonenumber");
    }

    /**
     * Call delete favorite doctor API to remove the selected Doctor from Favorite list
     *
     * @param favoritesJson: The selected doctor item details that is to be removed form Favorite list
     */
    private void removeDoctorFromFavorite(final FavoritesJson favoritesJson) {
        Log.i(TAG, "removeDoctorFromFavorite()");
        // The dialog is shown before the request is queued and stays up until one of the Volley
        // callbacks dismisses it.
        mProgressDialog = KeyUtils.showProgressDialog(mActivity, mActivity
                .getResources().getString(R.string.please_wait));

        String primaryPhoneNumber = getPrimaryPatientId();

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fav_doctor_id", String.valueOf(favoritesJson.getFavDoctorId()));
            // String.valueOf(Object) turns a missing phone number into the literal text null
            // instead of throwing.
            jsonObject.put("fav_patient_id", String.valueOf(primaryPhoneNumber));
            jsonObject.put("fav_clinic_id", String.valueOf(favoritesJson.getFavAddressId()));
            Log.i(TAG, "removeDoctorFromFavorite(), JSON Object: " + jsonObject);

        } catch (JSONException e) {
            // A JSONException is only logged; the request is still sent with whatever fields were
            // added before the failure.
            Log.i(TAG, "removeDoctorFromFavorite(), Exception occurred: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // The JSONObject is not posted directly: getParams below encrypts it into a single form
        // field.
        StringRequest customerRequestNew = new StringRequest(Request.Method.POST, UrlConstants.DELETE_FAVORITE_DOCTOR_DETAIL_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "removeDoctorFromFavorite(), Response is: " + response);
                        KeyUtils.triggerClickEvent(mFireBaseAnalytics, "unfavorite_doctor");
                        mProgressDialog.dismiss();
                        // Removes the local database row matched by doctor id and address id, so
                        // the cached favorites match the server.
                        BelmelorDatabaseHelper.getInstance(mActivity).deleteFavoriteDoctorDetail(String.valueOf(favoritesJson.getFavDoctorId()),
                                String.valueOf(favoritesJson.getFavAddressId()));
                        // Removes by the saved index, so whatever entry sits at that index when
                        // the response arrives is the one removed.
                        mFavoritesList.remove(mAdapterPosition);
                        // The name comes from the favoritesJson captured at tap time, so the toast
                        // can name the doctor after the item has left the list; get(0) needs at
                        // least one DoctorFav.
                        Toast.makeText(mActivity, favoritesJson.getDoctorFav().get(0).getFullName(true) + " "
                                + mActivity.getString(R.string.doctor_removed_from_favorite_list), Toast.LENGTH_SHORT).show();
                        // When the last favorite is removed, the host is told the list is empty
                        // instead of getting a removal notification.
                        if (mFavoritesList.size() == 0) {
                            mOnItemClickListener.noFavoriteDoctor();
                        } else {
                            notifyItemRemoved(mAdapterPosition);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "removeDoctorFromFavorite(), Error is: " + error.toString());
                // The error path only dismisses the dialog and shows a toast; the list and the
                // database stay unchanged.
                mProgressDialog.dismiss();
                Toast.makeText(mActivity, mActivity.getString(R.string.server_request_failure),
                        Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                // Each delete request carries the auth token header built by KeyUtils.
                return KeyUtils.putTokenIntoHeader(mActivity);
            }


            @Override
            protected Map<String, String> getParams() {
                // If encryption throws, this map is returned without the unfavorite_doctor field.
                HashMap<String, String> params = new HashMap<>();
                byte[] symmetricKey = KeyUtils.getSymmetricKey();

                try {
                    String encryptedPayLoad = EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString());
                    Log.d(TAG, "removeDoctorFromFavorite(): Encrypted: "
                            + encryptedPayLoad);
                    params.put("unfavorite_doctor", EncodeDecodeInstance.getInstance(symmetricKey).encText(jsonObject.toString()));
                    // Decrypts the payload again only for the debug log below; the decrypted text
                    // is not sent.
                    String original = EncodeDecodeInstance.getInstance(symmetricKey).decText(encryptedPayLoad);
                    Log.d(TAG, "removeDoctorFromFavorite(): Original " +  original);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Sets a 30000 ms timeout; with a retry count of -1, Volley makes no retry after the first
        // failure.
        customerRequestNew.setRetryPolicy(new DefaultRetryPolicy(30000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs on the app-wide queue; Volley calls the listeners on the main thread,
        // so they can touch views and the adapter directly.
        BelmelorPatientApplication.getInstance().addToRequestQueue(customerRequestNew);
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Size is: " + ((mFavoritesList != null) ? mFavoritesList.size() : 0));
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return (mFavoritesList != null) ? mFavoritesList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final FavoritesViewHolder favoritesViewHolder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position: " + position);
        FavoritesJson favoritesJson = mFavoritesList.get(position);
        // Each FavoritesJson must hold at least one DoctorFav, because only the first one is read.
        final DoctorFav doctorFav = favoritesJson.getDoctorFav().get(0);
        // Only the label changes: both labels use the same button and the same bookAppointment
        // click path.
        if (!doctorFav.isBookingAllowed()) {
            favoritesViewHolder.bookButton.setText(mActivity.getResources().getString(R.string.small_call));
        } else {
            favoritesViewHolder.bookButton.setText(mActivity.getResources().getString(R.string.book_appointment));
        }

        String imageUrl = doctorFav.getDoctorImage();
        RequestBuilder<?> mGlideRequest;
        // Only strings starting with "h" are treated as remote URLs and passed through
        // makeUrlHttpsIfNot; a null value or any other string falls back to the default icon.
        if (imageUrl != null && imageUrl.startsWith("h")) {
            mGlideRequest = Glide.with(mActivity)
                    .asBitmap()
                    .load(KeyUtils.makeUrlHttpsIfNot(imageUrl))
                    .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .skipMemoryCache(true)).listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide, so the target keeps
                            // Glide's own placeholder handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // Crops the bitmap to a rounded shape sized by the space_large56
                            // dimension; returning true below tells Glide the listener has set the
                            // image, so the unrounded bitmap is not shown.
                            Bitmap roundImage = ImageConverter.getRoundedCroppedBitmap(resource,
                                    mActivity.getResources().getDimensionPixelOffset(R.dimen.space_large56));
                            favoritesViewHolder.doctorImage.setImageBitmap(roundImage);
                            return true;
                        }
                    });
        } else {

            // Clears any pending load from the recycled view's earlier binding, so an old doctor's
            // photo cannot arrive on top of the default icon.
            Glide.with(mActivity).clear(favoritesViewHolder.doctorImage);

            mGlideRequest = Glide.with(mActivity)
                    .load(R.drawable.ic_doctor_default_icon)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL));

        }

        // Both branches share this single into call, which starts the chosen request on the row's
        // image view.
        mGlideRequest.into(favoritesViewHolder.doctorImage);

        String fullName = doctorFav.getFullName(true);
        favoritesViewHolder.doctorName.setText(KeyUtils.convertIntoUpperCase(fullName));
        favoritesViewHolder.recommendations.setText(String.valueOf(doctorFav.getRecommendations()));
        String experienceString = doctorFav.getYearOfExperience() + " " + mActivity.getString(R.string.years_exp);
        favoritesViewHolder.experience.setText(experienceString);
        // Only the first address is shown, and a missing or empty address list leaves both clinic
        // fields empty.
        favoritesViewHolder.clinicName.setText("");
        favoritesViewHolder.clinicAddress.setText("");
        if (doctorFav.getAddress() != null && doctorFav.getAddress().size() > 0) {
            String houseNumber = doctorFav.getAddress().get(0).getHouseNum();
            if (houseNumber != null && !houseNumber.isEmpty()) {
                // Upper-cases only the first character, so "main street" becomes "Main street";
                // the isEmpty check keeps substring(0, 1) from throwing.
                String formattedNo = houseNumber.substring(0, 1).toUpperCase() + houseNumber.substring(1);
                favoritesViewHolder.clinicName.setText(formattedNo);
            }
            String location = doctorFav.getAddress().get(0).getLocation();
            if (location != null && !location.isEmpty()) {
                String formattedAddress = location.substring(0, 1).toUpperCase() + location.substring(1);
                favoritesViewHolder.clinicAddress.setText(formattedAddress);
            }

        }
    }

    @NonNull
    @Override
    public FavoritesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_doctor_search_item_list, viewGroup, false);
        return new FavoritesViewHolder(listItem);
    }

    /**
     * One listener serves the row, the book button and the favorite icon; onClick tells them apart
     * by view id.
     */
    class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView doctorName;
        TextView experience;
        TextView recommendations;
        TextView clinicName;
        TextView clinicAddress;
        ImageView favoriteIcon;
        Button bookButton;
        ImageView doctorImage;

        FavoritesViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            doctorName = itemView.findViewById(R.id.doctor_name);
            clinicName = itemView.findViewById(R.id.clinic_name);
            experience = itemView.findViewById(R.id.experience);
            doctorImage = itemView.findViewById(R.id.search_doctor_imageView);
            clinicAddress = itemView.findViewById(R.id.clinic_address);
            recommendations = itemView.findViewById(R.id.recommendations);
            bookButton = itemView.findViewById(R.id.btn_book_appointment_clinic);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon);
            favoriteIcon.setVisibility(View.VISIBLE);
            bookButton.setOnClickListener(this);
            favoriteIcon.setOnClickListener(this);
            // Every row here is a favorite, so the icon is always visible and drawn in its
            // selected state.
            favoriteIcon.setSelected(true);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick()");
            // getAdapterPosition returns -1 while a row is being removed or is not yet laid out;
            // the position >= 0 checks ignore such taps.
            int position = getAdapterPosition();
            if (view.getId() == R.id.doctor_list_card_view) {
                Log.i(TAG, "onClick(): Doctor item clicked");
                KeyUtils.triggerClickEvent(mFireBaseAnalytics, "doctor_details");
                if (position >= 0) {
                    FavoritesJson favoritesJson = mFavoritesList.get(position);
                    // Checking only their 1st active account detail
                    FavoriteDoctorAddress doctorAddressRow = favoritesJson.getDoctorFav().get(0).getAddress().get(0);
                    // Unlike onBindViewHolder, this path needs a non-empty address list; an
                    // inactive first address shows the snack bar instead of the detail screen.
                    boolean isDoctorAlive = doctorAddressRow.isAddressAlive();
                    if (isDoctorAlive) {
                        mOnItemClickListener.showDoctorDetail(favoritesJson);
                    } else {
                        mOnItemClickListener.showSnackBar();
                    }
                }
            } else if (view.getId() == R.id.btn_book_appointment_clinic && position >= 0) {
                Log.i(TAG, "onClick(): Book clicked");
                mOnItemClickListener.bookAppointment(mFavoritesList.get(position));
            } else if (view.getId() == R.id.favorite_icon && position >= 0) {
                Log.i(TAG, "onClick(): Unfavourite clicked");
                // Saved for the response callback, which removes and notifies by this index.
                mAdapterPosition = position;
                removeDoctorFromFavorite(mFavoritesList.get(position));
            }
        }
    }

    /**
     * To map click listener from fragment
     */
    public interface OnItemClickListener {

        void internetLayoutVisibility(boolean isShowing);

        void showDoctorDetail(FavoritesJson favoritesJson);

        void bookAppointment(FavoritesJson favoritesJson);

        /**
         * Called instead of notifyItemRemoved when a removal leaves the list empty.
         */
        void noFavoriteDoctor();

        void showSnackBar();
    }
}
