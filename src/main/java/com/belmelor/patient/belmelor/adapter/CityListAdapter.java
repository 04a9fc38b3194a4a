/*
 * Shows the district of each Cities entry in upper case and, on tap, passes that entry's district
 * to the CityListClick callback. The list is stored as given, so the caller must notify the
 * adapter after changing it.
 */
package com.belmelor.patient.belmelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.model.Cities;

import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> {


    private CityListClick mCityListClick;
    private List<Cities> mCitiesArrayList;

    public CityListAdapter(CityListClick cityListClick, List<Cities> mCities) {
        mCityListClick = cityListClick;
        mCitiesArrayList = mCities;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mCitiesArrayList == null || mCitiesArrayList.size() == 0
                ? 0 : mCitiesArrayList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Cities cities = mCitiesArrayList.get(position);
        // Only the displayed text goes through KeyUtils.convertIntoUpperCase; the stored district
        // value is left as it is.
        viewHolder.cityName.setText(KeyUtils.convertIntoUpperCase(cities.getDistrict()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.city_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public interface CityListClick{
        void CityItemClick(String cityName);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cityName;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            cityName = itemView.findViewById(R.id.city_name);

        }

        @Override
        public void onClick(View v) {
            // The callback receives the district as stored, not the upper-cased text shown in the
            // row.
            mCityListClick.CityItemClick(mCitiesArrayList.get(getAdapterPosition()).getDistrict());
        }
    }
}
