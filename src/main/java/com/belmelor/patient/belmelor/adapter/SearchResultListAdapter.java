/*
 * Builds a grouped search-result list where each row is one category (doctors, clinics, services
 * or specializations) showing a title, up to three entry slots and an optional "see all (count)"
 * link. onBindViewHolder picks the category by the object's runtime type, sets the visibility of
 * each slot and separator, then hands off to a per-category setData method that fills the slots.
 * The lists read during binding are kept in adapter fields, and the click handlers in the holder
 * read those same fields later to find which entry was tapped. Row and arrow taps open a details
 * screen or a doctor list, and the count link asks the host to show the full list for that
 * category.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DoctorDetailsActivity;
import com.belmelor.patient.belmelor.fragment.SearchResultFragment;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.ClinicsName;
import com.belmelor.patient.belmelor.model.DoctorsName;
import com.belmelor.patient.belmelor.model.Services;
import com.belmelor.patient.belmelor.model.Specializations;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Each element of mObjectArrayList becomes one card built from a single layout; the card's content
 * depends only on which model type the element is.
 */
public class SearchResultListAdapter extends RecyclerView.Adapter<SearchResultListAdapter.SearchResultViewHolder> {

    private static final String TAG = "SearchResultListAdapter";
    /**
     * Holds DoctorsName, ClinicsName, Services or Specializations wrappers; any other type binds
     * to a fully hidden row. A null list gives a count of zero.
     */
    private ArrayList<Object> mObjectArrayList = new ArrayList<>();
    /**
     * Raw query, which may still hold "%20" for spaces; it is passed unchanged to the "see all"
     * callbacks.
     */
    private String mSearchString;
    Context mContext;
    /**
     * Comes from the context passed to the constructor, so that context must implement this
     * interface.
     */
    private ShowSearchListFragmentInterface mShowSearchListFragmentInterface;

    /**
     * These four lists are overwritten each time a row of the matching type is bound, and
     * onItemClick reads them later, so a tap resolves against the list stored by the most recent
     * bind of that category.
     */
    private ArrayList<DoctorsName> mDoctorsNameArrayList;
    private ArrayList<ClinicsName> mClinicsNameArrayList;
    private ArrayList<Services> mServicesArrayList;
    private ArrayList<Specializations> mSpecializationsArrayList;

    /**
     * Query with "%20" turned into spaces, used to highlight matches in displayed names; e.g.
     * "heart%20care" becomes "heart care". It is refreshed on every bind.
     */
    private String mSearchStringWithoutPercentile;
    private FirebaseAnalytics mFireBaseAnalytics;

    /**
     * Supplied by the search fragment and told whether the device is online before a "see all"
     * request goes out.
     */
    private NoInternetConnectionInterface mNoInternetConnectionInterface;


    /**
     * The context must implement ShowSearchListFragmentInterface or the cast throws
     * ClassCastException; it must also be an Activity, because the click handlers cast it to one.
     */
    public SearchResultListAdapter(Context context, ArrayList<Object> objectArrayList, String searchString, SearchResultFragment SearchResultFragment) {
        Log.i(TAG, "SearchResultListAdapter(), SearchString: " + searchString);
        mObjectArrayList = objectArrayList;
        mSearchString = searchString;
        mShowSearchListFragmentInterface = (ShowSearchListFragmentInterface) context;
        mContext = context;
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context);
        mNoInternetConnectionInterface = SearchResultFragment;
    }


    /**
     * Returns zero rather than throwing when no list was given.
     */
    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Count is: " + (mObjectArrayList != null ? mObjectArrayList.size() : 0));
        return (mObjectArrayList != null ? mObjectArrayList.size() : 0);
    }

    /**
     * Only replaces the stored query; rows already on screen keep their old highlight until they
     * are bound again.
     */
    public void getUpdatedSearchStringAndLocation(String searchString) {
        Log.i(TAG, "getUpdatedSearchStringAndLocation(), SearchString: " + searchString);
        mSearchString = searchString;
    }

    /**
     * Every card uses the same layout, so viewType is logged but otherwise unused.
     */
    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result_list_layout, viewGroup, false);
        return new SearchResultViewHolder(view);
    }

    /**
     * Holders are recycled, so each branch sets the visibility of every slot it uses instead of
     * relying on earlier state. A matched branch returns early; the shared setVisibility call at
     * the end runs only when the type is unknown, the inner list is null or empty, or its first
     * entry is null, and it hides the whole card.
     */
    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        Object object = mObjectArrayList.get(position);

        // When the query is null the decoded copy keeps whatever value it had from the last bind.
        if (mSearchString != null) {
            mSearchStringWithoutPercentile = mSearchString.replaceAll("%20", " ");
        }

        if (object instanceof DoctorsName) {
            DoctorsName doctorsName = (DoctorsName) object;
            // Stored in the shared field because setDataOnDoctorsName and the click handler both
            // read it.
            mDoctorsNameArrayList = doctorsName.getDoctorsNameArrayList();

            if (mDoctorsNameArrayList != null && mDoctorsNameArrayList.size() > 0) {
                Log.i(TAG, "onBindViewHolder(), Setting doctor list");

                // A null first entry leaves the branch without returning, so the card falls
                // through and is hidden.
                if (mDoctorsNameArrayList.get(0) != null) {
                    holder.mainLayout.setVisibility(View.VISIBLE);
                    //Title TextView and LayoutVisibility
                    holder.titleText.setText(mContext.getResources().getString(R.string.doctors_search_list_title));
                    // The title text is later compared in onClick to decide which "see all"
                    // callback to use, so it must stay equal to the string resource.
                    holder.titleLayout.setVisibility(View.VISIBLE);

                    //Count ListItem
                    if (doctorsName.getDoctorsCount() > 3) {
                        // The link appears only when the server count is above three, the number
                        // of slots. INVISIBLE rather than GONE keeps its space in the title row.
                        // Example: a count of 5 shows the count label followed by "(5)".
                        holder.listCount.setVisibility(View.VISIBLE);
                        String s = mContext.getResources().getString(R.string.search_list_count) + "(" + doctorsName.getDoctorsCount() + ")";
                        holder.listCount.setText(s);
                    } else {
                        holder.listCount.setVisibility(View.INVISIBLE);
                    }

                    //Item
                    holder.firstItem.setVisibility(View.VISIBLE);
                    // Doctor entries are the only kind that show a photo in the first slot.
                    holder.firstDoctorImage.setVisibility(View.VISIBLE);
                    holder.firstDescription.setVisibility(View.VISIBLE);

                    //First set visibility and then data to below function
                    if (mDoctorsNameArrayList.size() == 1) {
                        // One entry: both separators and the second and third slots are hidden.
                        hideViews(holder);
                    } else if (mDoctorsNameArrayList.size() == 2 || mDoctorsNameArrayList.size() == 3) {
                        // Two or three entries show the second slot with description and photo;
                        // two entries then hide the second separator and the third slot, while
                        // three show them.
                        showHideViewsForSecondLayout(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);

                        if (mDoctorsNameArrayList.size() == 2) {
                            holder.secondView.setVisibility(View.GONE);
                            holder.thirdItem.setVisibility(View.GONE);
                        } else {
                            setVisibilityForThirdLayout(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                        }
                    }
                    // Visibility is settled before the data is written, so the setter only fills
                    // text, images and tags.
                    setDataOnDoctorsName(holder);
                    return;
                }
            }
        } else if (object instanceof ClinicsName) {
            // Clinic cards show the address as the name and the clinic name as the description,
            // with no photo.
            ClinicsName clinicsName = (ClinicsName) object;
            mClinicsNameArrayList = clinicsName.getClinicsNameArrayList();

            if (mClinicsNameArrayList != null && mClinicsNameArrayList.size() > 0) {
                Log.i(TAG, "onBindViewHolder(), Setting clinic list");

                if (mClinicsNameArrayList.get(0) != null) {
                    holder.mainLayout.setVisibility(View.VISIBLE);
                    //Title TextView and LayoutVisibility
                    holder.titleText.setText(mContext.getResources().getString(R.string.clinics_search_list_title));
                    holder.titleLayout.setVisibility(View.VISIBLE);

                    //Count ListItem
                    if (clinicsName.getClinicsCount() > 3) {
                        holder.listCount.setVisibility(View.VISIBLE);
                        String s = mContext.getResources().getString(R.string.search_list_count) + "(" + clinicsName.getClinicsCount() + ")";
                        holder.listCount.setText(s);
                    } else {
                        holder.listCount.setVisibility(View.INVISIBLE);
                    }

                    //Item
                    holder.firstItem.setVisibility(View.VISIBLE);
                    holder.firstDescription.setVisibility(View.VISIBLE);
                    // Set on every clinic bind because a recycled holder may still show a doctor
                    // photo.
                    holder.firstDoctorImage.setVisibility(View.GONE);

                    //First set visibility and then data to below function
                    if (mClinicsNameArrayList.size() == 1) {
                        hideViews(holder);
                    } else if (mClinicsNameArrayList.size() == 2 || mClinicsNameArrayList.size() == 3) {
                        // Same slot pattern as doctors, except the second and third photos stay
                        // GONE.
                        showHideViewsForSecondLayout(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);

                        if (mClinicsNameArrayList.size() == 2) {
                            holder.secondView.setVisibility(View.GONE);
                            holder.thirdItem.setVisibility(View.GONE);
                        } else {
                            setVisibilityForThirdLayout(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
                        }
                    }
                    setDataOnClinics(holder);
                    return;
                }
            }
        } else if (object instanceof Services) {
            // Unlike the other categories, services use the list size for the count link instead
            // of a separate count getter, and do not check the first entry for null.
            Services services = (Services) object;
            mServicesArrayList = services.getServicesArrayList();

            if (mServicesArrayList != null && mServicesArrayList.size() > 0) {
                Log.i(TAG, "onBindViewHolder(), Setting services list");

                //Title TextView and LayoutVisibility
                holder.mainLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(mContext.getResources().getString(R.string.services_search_list_title));
                holder.titleLayout.setVisibility(View.VISIBLE);

                //Count ListItem
                if (mServicesArrayList.size() > 3) {
                    // Example: four services show the count label followed by "(4)", while only
                    // three slots are filled.
                    holder.listCount.setVisibility(View.VISIBLE);
                    String s = mContext.getResources().getString(R.string.search_list_count) + "(" + mServicesArrayList.size() + ")";
                    holder.listCount.setText(s);
                } else {
                    holder.listCount.setVisibility(View.INVISIBLE);
                }

                //Item
                holder.firstItem.setVisibility(View.VISIBLE);
                holder.firstDoctorImage.setVisibility(View.GONE);
                // Service entries show only a name, so description and photo are hidden in every
                // slot used.
                holder.firstDescription.setVisibility(View.GONE);

                //First set visibility and then data to below function
                if (mServicesArrayList.size() == 1) {
                    hideViews(holder);
                } else if (mServicesArrayList.size() >= 2) {
                    // Any size of two or more takes this path; sizes above two fall into the else
                    // below and show the third slot.
                    showHideViewsForSecondLayout(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);

                    if (mServicesArrayList.size() == 2) {
                        holder.secondView.setVisibility(View.GONE);
                        holder.thirdItem.setVisibility(View.GONE);
                    } else {
                        setVisibilityForThirdLayout(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                    }
                }
                setDataOnServices(holder);
                return;
            }
        } else if (object instanceof Specializations) {
            // Specialization cards show names only; a tap passes the shown name on instead of
            // opening a details screen.
            Specializations specializations = (Specializations) object;
            mSpecializationsArrayList = specializations.getSpecializationsArrayList();

            if (mSpecializationsArrayList != null && mSpecializationsArrayList.size() > 0) {
                Log.i(TAG, "onBindViewHolder(), Setting specialization list");

                if (mSpecializationsArrayList.get(0) != null) {
                    holder.mainLayout.setVisibility(View.VISIBLE);

                    //Title TextView and LayoutVisibility
                    holder.titleText.setText(mContext.getResources().getString(R.string.specializations_search_list_title));
                    holder.titleLayout.setVisibility(View.VISIBLE);

                    //Count ListItem
                    if (specializations.getSpecializationsCount() > 3) {
                        holder.listCount.setVisibility(View.VISIBLE);
                        String s = mContext.getResources().getString(R.string.search_list_count) + "(" + specializations.getSpecializationsCount() + ")";
                        holder.listCount.setText(s);
                    } else {
                        holder.listCount.setVisibility(View.INVISIBLE);
                    }

                    //Item
                    holder.firstItem.setVisibility(View.VISIBLE);
                    holder.firstDescription.setVisibility(View.GONE);
                    holder.firstDoctorImage.setVisibility(View.GONE);

                    //First set visibility and then data to below function
                    if (mSpecializationsArrayList.size() == 1) {
                        // Same one-entry layout as the other categories.
                        hideViews(holder);
                    } else if (mSpecializationsArrayList.size() == 2 || mSpecializationsArrayList.size() == 3) {
                        showHideViewsForSecondLayout(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);

                        if (mSpecializationsArrayList.size() == 2) {
                            holder.secondView.setVisibility(View.GONE);
                            holder.thirdItem.setVisibility(View.GONE);
                        } else {
                            setVisibilityForThirdLayout(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                        }
                    }
                    setDataOnSpecializations(holder);
                    return;
                }
            }
        }
        // Collapses the card to nothing for rows that have no usable data.
        setVisibility(holder);
    }

    /**
     * Used for the one-entry case; the first slot's visibility is left to the caller.
     */
    private void hideViews(SearchResultViewHolder holder) {
        Log.i(TAG, "hideViews()");
        holder.firstView.setVisibility(View.GONE);
        holder.secondView.setVisibility(View.GONE);
        holder.secondItem.setVisibility(View.GONE);
        holder.thirdItem.setVisibility(View.GONE);
    }

    /**
     * Fills slot 0, slot 1, and every later index into the third slot. Each item row is tagged
     * with the doctor id, which onClick reads back to tell doctor rows from the other categories.
     */
    private void setDataOnDoctorsName(SearchResultViewHolder holder) {
        Log.i(TAG, "setDataOnDoctorsName()");
        // Indexes the shared field, so it must run after onBindViewHolder has stored the doctors
        // list.
        for (int i = 0; i < mDoctorsNameArrayList.size(); i++) {

            if (i == 0) {
                setDoctorImage(holder.firstDoctorImage, mDoctorsNameArrayList.get(i).getDoctorImage());
                holder.firstItem.setTag(mDoctorsNameArrayList.get(i).getDoctorId());
                holder.firstName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mDoctorsNameArrayList.get(i).getFullName(true)), mSearchStringWithoutPercentile));
                holder.firstDescription.setText(mDoctorsNameArrayList.get(i).getSpeciality());
            } else if (i == 1) {
                setDoctorImage(holder.secondDoctorImage, mDoctorsNameArrayList.get(i).getDoctorImage());
                holder.secondItem.setTag(mDoctorsNameArrayList.get(i).getDoctorId());
                holder.secondName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mDoctorsNameArrayList.get(i).getFullName(true)), mSearchStringWithoutPercentile));
                holder.secondDescription.setText(mDoctorsNameArrayList.get(i).getSpeciality());
            } else {
                setDoctorImage(holder.thirdDoctorImage, mDoctorsNameArrayList.get(i).getDoctorImage());
                holder.thirdItem.setTag(mDoctorsNameArrayList.get(i).getDoctorId());
                holder.thirdName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mDoctorsNameArrayList.get(i).getFullName(true)), mSearchStringWithoutPercentile));
                holder.thirdDescription.setText(mDoctorsNameArrayList.get(i).getSpeciality());
            }
        }
    }

    /**
     * Each row is tagged with the clinics title string so onItemClick can tell a clinic tap from a
     * doctor tap; the entry itself is then found by slot index.
     */
    private void setDataOnClinics(SearchResultViewHolder holder) {
        Log.i(TAG, "setDataOnClinics()");
        for (int i = 0; i < mClinicsNameArrayList.size(); i++) {

            if (i == 0) {
                holder.firstItem.setTag(mContext.getString(R.string.clinics_search_list_title));
                holder.firstName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mClinicsNameArrayList.get(i).getFullAddress()), mSearchStringWithoutPercentile));
                holder.firstDescription.setText(mClinicsNameArrayList.get(i).getClinicName());
            } else if (i == 1) {
                holder.secondItem.setTag(mContext.getString(R.string.clinics_search_list_title));
                holder.secondName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mClinicsNameArrayList.get(i).getFullAddress()), mSearchStringWithoutPercentile));
                holder.secondDescription.setText(mClinicsNameArrayList.get(i).getClinicName());
            } else {
                holder.thirdItem.setTag(mContext.getString(R.string.clinics_search_list_title));
                holder.thirdName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mClinicsNameArrayList.get(i).getFullAddress()), mSearchStringWithoutPercentile));
                holder.thirdDescription.setText(mClinicsNameArrayList.get(i).getClinicName());
            }
        }
    }

    /**
     * Tags rows with the services title, which onItemClick treats as having no target screen.
     */
    private void setDataOnServices(SearchResultViewHolder holder) {
        Log.i(TAG, "setDataOnServices()");
        // Capped at three slots, so a longer list never writes past the third row.
        for (int i = 0; i < mServicesArrayList.size() && i < 3; i++) {

            if (i == 0) {
                holder.firstItem.setTag(mContext.getString(R.string.services_search_list_title));
                holder.firstName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mServicesArrayList.get(i).getServiceName()), mSearchStringWithoutPercentile));
            } else if (i == 1) {
                holder.secondItem.setTag(mContext.getString(R.string.services_search_list_title));
                holder.secondName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mServicesArrayList.get(i).getServiceName()), mSearchStringWithoutPercentile));
            } else {
                holder.thirdItem.setTag(mContext.getString(R.string.services_search_list_title));
                holder.thirdName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mServicesArrayList.get(i).getServiceName()), mSearchStringWithoutPercentile));
            }
        }
    }


    /**
     * Tags rows with the specializations title, which onClick checks before calling onItemClick so
     * that these taps go to onSpecializationClick.
     */
    private void setDataOnSpecializations(SearchResultViewHolder holder) {
        Log.i(TAG, "setDataOnSpecializations()");
        for (int i = 0; i < mSpecializationsArrayList.size(); i++) {

            if (i == 0) {
                holder.firstItem.setTag(mContext.getString(R.string.specializations_search_list_title));
                holder.firstName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mSpecializationsArrayList.get(i).getSpecializationName()), mSearchStringWithoutPercentile));
            } else if (i == 1) {
                holder.secondItem.setTag(mContext.getString(R.string.specializations_search_list_title));
                holder.secondName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mSpecializationsArrayList.get(i).getSpecializationName()), mSearchStringWithoutPercentile));
            } else {
                holder.thirdItem.setTag(mContext.getString(R.string.specializations_search_list_title));
                holder.thirdName.setText(KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mSpecializationsArrayList.get(i).getSpecializationName()), mSearchStringWithoutPercentile));
            }
        }
    }

    /**
     * Loads a doctor photo with a default placeholder; the same icon is loaded directly when the
     * value is missing or does not start with "h".
     */
    private void setDoctorImage(CircleImageView circleImageView, String imageUrl) {
        Log.i(TAG, "setDoctorImage(), DoctorImage: " + imageUrl);
        // Values that start with "h" are passed through KeyUtils.makeUrlHttpsIfNot before loading;
        // anything else gets the default icon.
        if (imageUrl != null && imageUrl.startsWith("h")) {
            Glide.with(mContext)
                    .load(KeyUtils.makeUrlHttpsIfNot(imageUrl))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(circleImageView);
        } else {
            // Loading the icon through Glide rather than setting it directly lets Glide replace
            // any pending request on this recycled view.
            Glide.with(mContext)
                    .load(R.drawable.ic_doctor_default_icon)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_doctor_default_icon)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(circleImageView);
        }
    }


    /**
     * Hides the card, its title and all three slots; separators and the count link are not touched
     * because the whole card is already GONE.
     */
    private void setVisibility(SearchResultViewHolder holder) {
        Log.i(TAG, "setVisibility(), If any list is empty the n make the layout invisible");
        holder.mainLayout.setVisibility(View.GONE);
        holder.titleLayout.setVisibility(View.GONE);
        holder.firstItem.setVisibility(View.GONE);
        holder.secondItem.setVisibility(View.GONE);
        holder.thirdItem.setVisibility(View.GONE);
    }

    /**
     * Sets the second separator together with the third slot, its description and its photo; the
     * first parameter, despite its name, applies to secondView.
     */
    private void setVisibilityForThirdLayout(SearchResultViewHolder holder, int firstViewVisibility, int thirdItemVisibility, int thirdDescriptionVisibility, int thirdDoctorImageVisibility) {
        Log.i(TAG, "setVisibilityForThirdLayout()");
        holder.secondView.setVisibility(firstViewVisibility);
        holder.thirdItem.setVisibility(thirdItemVisibility);
        holder.thirdDescription.setVisibility(thirdDescriptionVisibility);
        holder.thirdDoctorImage.setVisibility(thirdDoctorImageVisibility);
    }

    /**
     * Sets the first separator together with the second slot, its description and its photo.
     */
    private void showHideViewsForSecondLayout(SearchResultViewHolder holder, int firstViewVisibility, int secondItemVisibility, int secondDescriptionVisibility, int secondDoctorImageVisibility) {
        Log.i(TAG, "showHideViewsForSecondLayout()");
        holder.firstView.setVisibility(firstViewVisibility);
        holder.secondItem.setVisibility(secondItemVisibility);
        holder.secondDescription.setVisibility(secondDescriptionVisibility);
        holder.secondDoctorImage.setVisibility(secondDoctorImageVisibility);
    }

    /**
     * clickedItem is a slot index from 0 to 2, used directly on the stored list. A tag equal to
     * the clinics title opens that clinic entry, a tag equal to the services title opens nothing,
     * and any other tag is looked up in the doctors list.
     */
    private void onItemClick(String tag, int clickedItem) {
        // clickedItem comes from the slot that was tapped, so it matches the list position for
        // entries 0 to 2.
        Log.i(TAG, "onItemClick(), Tag is: " + tag + ", Position: " + clickedItem);
        // The tag is compared to the resource string, so the tag written in setDataOnClinics must
        // use the same resource.
        if (tag.equals(mContext.getString(R.string.clinics_search_list_title))) {
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "search_by_clinic");
            // Reads the clinics list stored by the most recent clinic bind.
            ClinicsName clinicsName = mClinicsNameArrayList.get(clickedItem);
            DoctorDetailsActivity.start(((Activity) mContext), clinicsName.getDoctorId(), clinicsName.getAddressId());
        } else if (tag.equals(mContext.getString(R.string.services_search_list_title))) {
            Log.i(TAG, "onItemClick(), Service entry has no details screen");
        } else {
            // The doctors path is the fallback for any tag that is not a clinics or services
            // title, which covers the doctor-id tags set in setDataOnDoctorsName.
            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "search_by_doctor");
            DoctorsName doctorsName = mDoctorsNameArrayList.get(clickedItem);
            DoctorDetailsActivity.start(((Activity) mContext), doctorsName.getDoctorId(), doctorsName.getAddressId());
        }
    }

    /**
     * Passes the text shown in the slot, which has been upper-cased and highlighted, to the host
     * as the speciality to list.
     */
    private void onSpecializationClick(String speciality) {
        Log.i(TAG, "onSpecializationClick(), Speciality: " + speciality);
        mShowSearchListFragmentInterface.showDoctorsList(speciality);
    }

    /**
     * Implemented by the context given to the constructor; it opens a doctor list for a tapped
     * speciality or the full "see all" lists for a category.
     */
    public interface ShowSearchListFragmentInterface {
        void showDoctorsList(String clickItem);

        void seeAllDoctorsSearchList(String title, String searchString);

        void seeAllSpecializationSearchList(String title, String searchString);
    }

    /**
     * Implemented by the search fragment; it is called with false when no connection is found and
     * true when one is.
     */
    public interface NoInternetConnectionInterface {
        void internetLayoutVisibility(boolean isInternetVisible);
    }


    /**
     * Holds the views of one card and handles every tap on it; it reads the adapter's fields to
     * map a slot back to its data.
     */
    public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout mainLayout;
        TextView titleText, listCount;
        RelativeLayout titleLayout;
        RelativeLayout firstItem, secondItem, thirdItem;
        CircleImageView firstDoctorImage, secondDoctorImage, thirdDoctorImage;
        TextView firstName, firstDescription;
        TextView secondName, secondDescription;
        TextView thirdName, thirdDescription;
        View firstView, secondView;
        ImageView firstArrowImage, secondArrowImage, thirdArrowImage;

        /**
         * Each item row and its arrow image share one listener, so tapping either one has the same
         * effect.
         */
        SearchResultViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.main_relative_layout);
            titleText = itemView.findViewById(R.id.search_title);
            listCount = itemView.findViewById(R.id.search_list_count);
            // The count link uses the same onClick, where its id is handled in its own case.
            listCount.setOnClickListener(this);
            titleLayout = itemView.findViewById(R.id.search_title_linear_layout);
            firstItem = itemView.findViewById(R.id.first_search_list_item);
            firstItem.setOnClickListener(this);
            secondItem = itemView.findViewById(R.id.second_search_list_item);
            secondItem.setOnClickListener(this);
            thirdItem = itemView.findViewById(R.id.third_search_list_item);
            thirdItem.setOnClickListener(this);
            firstDoctorImage = itemView.findViewById(R.id.first_doctor_image);
            firstName = itemView.findViewById(R.id.first_search_name);
            firstDescription = itemView.findViewById(R.id.first_search_description);
            firstArrowImage = itemView.findViewById(R.id.first_search_arrow_image);
            firstArrowImage.setOnClickListener(this);
            secondDoctorImage = itemView.findViewById(R.id.second_doctor_image);
            secondName = itemView.findViewById(R.id.second_search_name);
            secondDescription = itemView.findViewById(R.id.second_search_description);
            secondArrowImage = itemView.findViewById(R.id.second_search_arrow_image);
            secondArrowImage.setOnClickListener(this);
            thirdDoctorImage = itemView.findViewById(R.id.third_doctor_image);
            thirdName = itemView.findViewById(R.id.third_search_name);
            thirdDescription = itemView.findViewById(R.id.third_search_description);
            thirdArrowImage = itemView.findViewById(R.id.third_search_arrow_image);
            thirdArrowImage.setOnClickListener(this);
            firstView = itemView.findViewById(R.id.first_view);
            secondView = itemView.findViewById(R.id.second_view);
        }

        /**
         * Row and arrow taps branch on the tag written during binding; the count link branches on
         * the title text.
         */
        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick()");
            // The keyboard is hidden before any tap is handled, so it is closed even when the tap
            // leads nowhere.
            KeyUtils.hideSoftKeyboard(((Activity) mContext), listCount);
            switch (view.getId()) {
                case R.id.first_search_list_item:
                case R.id.first_search_arrow_image:
                    Log.i(TAG, "onClick(), First item clicked");
                    // getTag is read without a null check, so the slot must have been filled by a
                    // setData method before it can be tapped.
                    String firstTag = firstItem.getTag().toString();

                    // Specialization rows never reach onItemClick; they pass their shown name
                    // straight to the host.
                    if (firstTag.equals(mContext.getString(R.string.specializations_search_list_title))) {
                        onSpecializationClick(firstName.getText().toString());
                    } else {
                        onItemClick(firstTag, 0);
                    }
                    break;
                case R.id.second_search_list_item:
                case R.id.second_search_arrow_image:
                    Log.i(TAG, "onClick(), Second item clicked");
                    String secondTag = secondItem.getTag().toString();

                    if (secondTag.equals(mContext.getString(R.string.specializations_search_list_title))) {
                        onSpecializationClick(secondName.getText().toString());
                    } else {
                        onItemClick(secondTag, 1);
                    }
                    break;
                case R.id.third_search_list_item:
                case R.id.third_search_arrow_image:
                    Log.i(TAG, "onClick(), Third item clicked");
                    String thirdTag = thirdItem.getTag().toString();

                    if (thirdTag.equals(mContext.getString(R.string.specializations_search_list_title))) {
                        onSpecializationClick(thirdName.getText().toString());
                    } else {
                        onItemClick(thirdTag, 2);
                    }
                    break;
                // Opens the full list for the card's category, but only when the device is online.
                case R.id.search_list_count:
                    Log.i(TAG, "onClick(), 'SEE ALL(count)' clicked");
                    KeyUtils.hideSoftKeyboard(((Activity) mContext), listCount);

                    // When offline the fragment is told with false and nothing else happens; when
                    // online it is told with true before continuing.
                    if (!ConnectivityUtils.isInternetAvailable(mContext)) {
                        mNoInternetConnectionInterface.internetLayoutVisibility(false);
                        return;
                    } else {
                        mNoInternetConnectionInterface.internetLayoutVisibility(true);
                    }

                    // The card's title decides which full list to open, so it has to match the
                    // string resources exactly.
                    String title = titleText.getText().toString();

                    if (title.equals(mContext.getResources().getString(R.string.specializations_search_list_title))) {
                        KeyUtils.triggerClickEvent(mFireBaseAnalytics, "see_all_specialization");
                        mShowSearchListFragmentInterface.seeAllSpecializationSearchList(title, mSearchString);
                    } else if (title.equals(mContext.getResources().getString(R.string.doctors_search_list_title)) || title.equals(mContext.getResources().getString(R.string.clinics_search_list_title))) {
                        // Doctors and clinics both go to seeAllDoctorsSearchList and differ only
                        // in the analytics event. A services title matches neither branch, so that
                        // tap only runs the connectivity check.
                        if (title.equals(mContext.getResources().getString(R.string.doctors_search_list_title))) {
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "see_all_doctor");
                        } else {
                            KeyUtils.triggerClickEvent(mFireBaseAnalytics, "see_all_clinic");
                        }

                        // Sends the raw query, still holding any "%20", not the decoded copy used
                        // for highlighting.
                        mShowSearchListFragmentInterface.seeAllDoctorsSearchList(title, mSearchString);
                    }
                    break;
            }
        }
    }
}
