/*
 * Lists places for picking a city or locality, in one of two modes chosen by whether the locality
 * list is null. With a locality list, it shows the localities of one city, and row 0 shows an "all
 * of" label built from the city name. Without one, it shows mixed city and locality search
 * results, and city rows get a forward arrow. Taps go to the context, and updateData can switch
 * modes and rebinds every row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.CityAndLocality;
import com.belmelor.patient.belmelor.model.Locality;

import java.util.List;

/*
 * Adapter class for City Name and Locality, will show all locality of city.
 *
 */

public class LocalityAdapter extends RecyclerView.Adapter<LocalityAdapter.LocalityViewHolder> {

    private static final String TAG = LocalityAdapter.class.getSimpleName();
    private Context mContext;
    private SetLocalityNameInterface mSetLocalityNameInterface;
    private String mCityName;
    private List<Locality> mLocalityList;
    private List<CityAndLocality> mCityLocalityList;

    public interface SetLocalityNameInterface {
        /**
         * isCitySelected is false for every tap in locality mode and true for every tap in search
         * mode, whatever the row type.
         */
        void setLocalityName(String cityName, String localityName, boolean isCitySelected);
    }

    public LocalityAdapter(Context context, String cityName, List<Locality> localityList, List<CityAndLocality> cityLocalityList) {
        Log.i(TAG, "LocalityAdapter()");
        mContext = context;
        mCityName = cityName;
        mLocalityList = localityList;
        // The cast throws ClassCastException unless the context implements
        // SetLocalityNameInterface.
        mSetLocalityNameInterface = (SetLocalityNameInterface) context;
        mCityLocalityList = cityLocalityList;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Size is: " + ((mLocalityList == null) ? mCityLocalityList.size() : mLocalityList.size()));
        // The locality list wins when it is non-null; if both lists are null this throws
        // NullPointerException, so at least one must be set.
        return (mLocalityList == null) ? mCityLocalityList.size() : mLocalityList.size();
    }

    /*
     * Inner class Locality name.
     */
    class LocalityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView localityName;
        LinearLayout cityNameLayout;
        ImageView forwardArrow;

        LocalityViewHolder(View view) {
            super(view);
            localityName = view.findViewById(R.id.locality_name);
            cityNameLayout = view.findViewById(R.id.city_name_linear_layout);
            // Only city_name_linear_layout listens for taps, not the whole row.
            cityNameLayout.setOnClickListener(this);
            forwardArrow = view.findViewById(R.id.forward_arrow);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick()");
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // In locality mode, a tap on row 0 still sends element 0's location with the city
            // name, even though row 0 is labelled with the city.
            if (mLocalityList != null) {
                mSetLocalityNameInterface.setLocalityName(mCityName,
                        mLocalityList.get(getAdapterPosition()).getLocation(), false);
            } else {
                CityAndLocality cityAndLocality = mCityLocalityList.get(getAdapterPosition());
                // A city result sends its search text as the city with a null locality; a locality
                // result sends its parent city plus its search text.
                if (cityAndLocality.isCity()) {
                    mSetLocalityNameInterface.setLocalityName(cityAndLocality.getSearchResult(), null, true);
                } else {
                    mSetLocalityNameInterface.setLocalityName(cityAndLocality.getCity(), cityAndLocality.getSearchResult(), true);
                }
            }
        }
    }

    @Override
    public LocalityViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.one_view_location, viewGroup, false);
        return new LocalityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocalityViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);

        String tempText;
        // Holders are reused, so the arrow is hidden first; only city rows in search mode make it
        // visible again.
        holder.forwardArrow.setVisibility(View.GONE);
        if (mLocalityList != null) {
            // Row 0 skips element 0's location and shows the all_of string, a space, and the city
            // name passed through convertIntoUpperCase.
            if (position == 0) {
                tempText = mContext.getString(R.string.all_of) + " "
                        + KeyUtils.convertIntoUpperCase(mCityName);
                holder.localityName.setText(tempText);
            } else {
                tempText = KeyUtils.convertIntoUpperCase(mLocalityList.get(position).getLocation());
                holder.localityName.setText(tempText);
            }
        } else {
            if (mCityLocalityList.get(position).isCity()) {
                holder.forwardArrow.setVisibility(View.VISIBLE);
            }
            tempText = KeyUtils.convertIntoUpperCase(mCityLocalityList.get(position).getSearchResult());
            holder.localityName.setText(tempText);
        }
    }

    public void updateData(String cityName, List<Locality> localityList, List<CityAndLocality> cityLocalityList) {
        Log.i(TAG, "updateData(), CityName: " + cityName + ", LocalityListSize: "
                + localityList + ", CityLocalityList: " + cityLocalityList);
        mCityName = cityName;
        mLocalityList = localityList;
        mCityLocalityList = cityLocalityList;
        // Either list may be null here, but not both, because getItemCount reads one of them.
        notifyDataSetChanged();
    }
}
