/*
 * Drives a location picker list. Position 0 is a header row, and every later position is a row for
 * one Cities entry. The header offers a nearby option and up to three recent searches, read as
 * JSON string arrays through PreferencesHelper. City rows show the uppercased district, plus an
 * arrow when the entry has locations. Taps from both holder types go to one OnItemClickListener,
 * which must be the Context passed in, with ids 0 for nearby, 1 to 3 for the recent slots and 4
 * for a city row. A city tap made while offline goes to the SelectLocationFragment instead.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.fragment.SelectLocationFragment;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.PreferencesHelper;
import com.belmelor.patient.belmelor.model.Cities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectLocalityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SelectLocalityAdapter.class.getSimpleName();
    private Context mContext;
    private List<Cities> mCitiesList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private SelectLocationFragment mSelectLocationFragment;
    /**
     * Shared by all header holders. A nearby tap sets it, and a Runnable posted on mHandler clears
     * it 800 ms later, so further nearby taps in that window are ignored.
     */
    private boolean isDoubleClick = false;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * adapter, and the reset Runnable runs on that thread.
     */
    private Handler mHandler = new Handler();

    public SelectLocalityAdapter(Context context, List<Cities> citiesList,
                                 SelectLocationFragment selectLocationFragment) {
        Log.i(TAG, "SelectLocalityAdapter()");
        mContext = context;
        mCitiesList = citiesList;
        // This cast throws ClassCastException at construction if the Context does not implement
        // OnItemClickListener, so the hosting component must implement it.
        mOnItemClickListener = (OnItemClickListener) context;
        mSelectLocationFragment = selectLocationFragment;
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Count is: " + mCitiesList.size());
        return mCitiesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.i(TAG, "getItemViewType(), Position is: " + position);
        // Returning the position makes each position its own view type. Type 0 selects the header
        // layout and any other value a city row, so a holder is only reused for the same position.
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        // Position 0 is always the header, so the Cities element at index 0 is never drawn as a
        // row, and city rows show indices 1 onward.
        if (getItemViewType(position) != 0) {
            Cities cities = mCitiesList.get(position);
            ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            viewHolder1.localityName.setTextColor(mContext.getResources().getColor(com.belmelor.patient.belmelor.R.color.locality_list_color));
            viewHolder1.localityName.setText(KeyUtils.convertIntoUpperCase(cities.getDistrict()));
            if (cities.isHasLocation()) {
                viewHolder1.forwardArrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder1.forwardArrow.setVisibility(View.GONE);
            }
        } else {
            ViewHolder0 viewHolder0 = (ViewHolder0) holder;
            Drawable drawable = AppCompatResources.getDrawable(mContext, com.belmelor.patient.belmelor.R.drawable
                    .ic_current_location_primary_color);
            viewHolder0.nearbyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

            // Both preference values are JSON arrays kept in step by index, so locality i belongs
            // to city i. A missing city value parses to null and hides the whole recent-search
            // block.
            String SearchedCity = PreferencesHelper.getRecentSearchCity(mContext);
            String SearchedLocality = PreferencesHelper.getRecentSearchLocality(mContext);
            ArrayList<String> arrSearchedCity;
            ArrayList<String> arrSearchedLocality;
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            arrSearchedCity = new Gson().fromJson(SearchedCity, type);

            Type type1 = new TypeToken<ArrayList<String>>() {
            }.getType();
            arrSearchedLocality = new Gson().fromJson(SearchedLocality, type1);

            if (arrSearchedCity != null && arrSearchedCity.size() > 0) {
                viewHolder0.recentSearchLayout.setVisibility(View.VISIBLE);

                // Slots fill in order. With one city only slot one shows; with two, slots one and
                // two show. The third slot appears only when the list has exactly three entries,
                // so a longer list shows the first two and hides the third.
                if (arrSearchedCity.size() >= 1) {
                    viewHolder0.firstSearchedLayout.setVisibility(View.VISIBLE);
                    viewHolder0.firstSearchedCity.setText(KeyUtils.convertIntoUpperCase(arrSearchedCity.get(0)));

                    // A null or empty locality skips setText and leaves whatever text the view
                    // already holds.
                    if (arrSearchedLocality.get(0) != null && !arrSearchedLocality.get(0).equals("")) {
                        viewHolder0.firstSearchedLocality.setText(KeyUtils.convertIntoUpperCase(arrSearchedLocality.get(0)));
                    }
                    if (arrSearchedCity.size() >= 2) {
                        viewHolder0.secondSearchedLayout.setVisibility(View.VISIBLE);
                        viewHolder0.secondSearchedCity.setText(KeyUtils.convertIntoUpperCase(arrSearchedCity.get(1)));
                        if (arrSearchedLocality.get(1) != null && !arrSearchedLocality.get(1).equals("")) {
                            viewHolder0.secondSearchedLocality.setText(KeyUtils.convertIntoUpperCase(arrSearchedLocality.get(1)));
                        }
                        if (arrSearchedCity.size() == 3) {
                            viewHolder0.thirdSearchedLayout.setVisibility(View.VISIBLE);
                            viewHolder0.thirdSearchedCity.setText(KeyUtils.convertIntoUpperCase(arrSearchedCity.get(2)));
                            if (arrSearchedLocality.get(2) != null && !arrSearchedLocality.get(2).equals("")) {
                                viewHolder0.thirdSearchedLocality.setText(KeyUtils.convertIntoUpperCase(arrSearchedLocality.get(2)));
                            }
                        } else {
                            viewHolder0.thirdSearchedLayout.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder0.secondSearchedLayout.setVisibility(View.GONE);
                        viewHolder0.thirdSearchedLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder0.recentSearchLayout.setVisibility(View.GONE);
            }

            // A list of size one holds only the header position, so the select-city label is
            // hidden when no city rows follow it.
            if (mCitiesList.size() == 1) {
                viewHolder0.selectCityView.setVisibility(View.GONE);
            } else {
                viewHolder0.selectCityView.setVisibility(View.VISIBLE);
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        // This mirrors getItemViewType: type 0 inflates the header layout and every other type
        // inflates a city row layout.
        if (viewType != 0) {
            view = inflater.inflate(com.belmelor.patient.belmelor.R.layout.one_view_location, viewGroup, false);
            viewHolder = new ViewHolder1(view);
        } else {
            view = inflater.inflate(com.belmelor.patient.belmelor.R.layout.two_view_location, viewGroup, false);
            viewHolder = new ViewHolder0(view);
        }
        return viewHolder;
    }

    /**
     * viewHolderId tells the receiver which kind of row was tapped: 0 nearby, 1 to 3 the recent
     * slots, 4 a city row. cityName and localityName carry the texts to act on.
     */
    public interface OnItemClickListener {
        void onLocationItemClicked(int viewHolderId, String cityName, String localityName);
    }

    /**
     * Header holder. It listens on the nearby view and the three recent-search layouts, and on
     * click it reads back the texts already shown rather than the stored preference lists.
     */
    private class ViewHolder0 extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nearbyView;
        TextView firstSearchedCity;
        TextView secondSearchedCity;
        TextView thirdSearchedCity;
        TextView firstSearchedLocality;
        TextView secondSearchedLocality;
        TextView thirdSearchedLocality;
        LinearLayout firstSearchedLayout;
        LinearLayout secondSearchedLayout;
        LinearLayout thirdSearchedLayout;
        RelativeLayout recentSearchLayout;
        TextView selectCityView;


        ViewHolder0(View viewHolder) {
            super(viewHolder);
            nearbyView = (TextView) viewHolder.findViewById(R.id.nearby);
            nearbyView.setOnClickListener(this);
            recentSearchLayout = (RelativeLayout) viewHolder.findViewById(R.id.recent_search_layout);
            firstSearchedCity = (TextView) viewHolder.findViewById(R.id.first_searched_city);
            secondSearchedCity = (TextView) viewHolder.findViewById(R.id.second_searched_city);
            thirdSearchedCity = (TextView) viewHolder.findViewById(R.id.third_searched_city);
            firstSearchedLocality = (TextView) viewHolder.findViewById(R.id.first_searched_locality);
            secondSearchedLocality = (TextView) viewHolder.findViewById(R.id.second_searched_locality);
            thirdSearchedLocality = (TextView) viewHolder.findViewById(R.id.third_searched_locality);
            viewHolder.findViewById(R.id.first_searched_view);
            viewHolder.findViewById(R.id.second_searched_view);
            viewHolder.findViewById(R.id.third_searched_view);
            firstSearchedLayout = (LinearLayout) viewHolder.findViewById(R.id.first_searched_layout);
            firstSearchedLayout.setOnClickListener(this);
            secondSearchedLayout = (LinearLayout) viewHolder.findViewById(R.id.second_searched_layout);
            secondSearchedLayout.setOnClickListener(this);
            thirdSearchedLayout = (LinearLayout) viewHolder.findViewById(R.id.third_searched_layout);
            thirdSearchedLayout.setOnClickListener(this);
            selectCityView = (TextView) viewHolder.findViewById(R.id.select_city);

        }

        @Override
        public void onClick(View view) {
            int viewHolderId;
            Log.i(TAG, "INNER CLASS: ViewHolder0, onClick()");
            if (view.getId() == R.id.nearby) {
                if (isDoubleClick) {
                    return;
                }

                // The flag is set before the reset is posted, so a second tap within 800 ms
                // returns at the check above. Because the flag lives on the adapter, it guards
                // every header holder at once.
                isDoubleClick = true;
                // Re-enables the nearby click after a short delay
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        isDoubleClick = false;
                    }
                };

                mHandler.postDelayed(mRunnable, 800);
                Log.i(TAG, "INNER CLASS: ViewHolder0, onClick(): Nearby clicked");
                viewHolderId = 0;
                // Nearby sends the localized nearby string as the city and an empty locality.
                mOnItemClickListener.onLocationItemClicked(viewHolderId, mContext
                        .getString(com.belmelor.patient.belmelor.R.string.nearby), "");
            } else if (view.getId() == R.id.first_searched_layout) {
                Log.i(TAG, "INNER CLASS: ViewHolder0, onClick(): First recent search clicked");
                viewHolderId = 1;
                // Recent slots send the uppercased text now in their views, which is what
                // onBindViewHolder wrote there.
                mOnItemClickListener.onLocationItemClicked(viewHolderId,
                        firstSearchedCity.getText().toString(), firstSearchedLocality.getText().toString());
            } else if (view.getId() == R.id.second_searched_layout) {
                Log.i(TAG, "INNER CLASS: ViewHolder0, onClick(): Second recent search clicked");
                viewHolderId = 2;
                mOnItemClickListener.onLocationItemClicked(viewHolderId,
                        secondSearchedCity.getText().toString(), secondSearchedLocality.getText().toString());
            } else if (view.getId() == R.id.third_searched_layout) {
                Log.i(TAG, "INNER CLASS: ViewHolder0, onClick(): Third recent search clicked");
                viewHolderId = 3;
                mOnItemClickListener.onLocationItemClicked(viewHolderId,
                        thirdSearchedCity.getText().toString(), thirdSearchedLocality.getText().toString());
            }
        }
    }

    /**
     * City row holder. Only the row's city name layout is clickable.
     */
    private class ViewHolder1 extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView localityName;
        ImageView forwardArrow;
        LinearLayout cityNameLayout;

        ViewHolder1(View viewHolder) {
            super(viewHolder);
            localityName = viewHolder.findViewById(R.id.locality_name);
            forwardArrow = viewHolder.findViewById(R.id.forward_arrow);
            cityNameLayout = viewHolder.findViewById(R.id.city_name_linear_layout);
            cityNameLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Log.i(TAG, "INNER CLASS: ViewHolder1, onClick(): City name clicked");

            //Check isInternetAvailable
            if (ConnectivityUtils.isInternetAvailable(mContext)) {
                int viewHolderId = 4;
                // NO_POSITION occurs while the holder has no current adapter position, and using
                // it as a list index would throw.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The visibility of the layout's second child chooses the locality argument. If
                // visible, an empty locality is sent; otherwise the no_locality string is sent.
                // The district comes from mCitiesList at the adapter position, not from the
                // uppercased text shown.
                if (cityNameLayout.getChildAt(1).getVisibility() == View.VISIBLE) {
                    mOnItemClickListener.onLocationItemClicked(viewHolderId,
                            mCitiesList.get(getAdapterPosition()).getDistrict(), "");
                } else {
                    mOnItemClickListener.onLocationItemClicked(viewHolderId,
                            mCitiesList.get(getAdapterPosition()).getDistrict(),
                            mContext.getString(com.belmelor.patient.belmelor.R.string.no_locality));
                }
            } else {
                mSelectLocationFragment.checkConnection(true);
            }
        }
    }
}
