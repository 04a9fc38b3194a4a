/*
 * Lists specialization names for a search, upper-cased with the search text highlighted, and
 * reports a tapped name to the hosting activity. The activity given to the constructor must
 * implement ShowSpecializationInterface. updateSpecializationData swaps in a new list and search
 * text and redraws every row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Specializations;

import java.util.ArrayList;

public class SeeAllSpecializationListAdapter extends RecyclerView.Adapter<SeeAllSpecializationListAdapter.ShowSearchViewHolder> {

    private ArrayList<Specializations> mSpecializationsArrayList;
    private ShowSpecializationInterface mShowSpecializationInterface;

    private String mSearchString;
    private static final String TAG = SeeAllSpecializationListAdapter.class.getSimpleName();

    /**
     * Casting here means a host that does not implement ShowSpecializationInterface fails with
     * ClassCastException at construction rather than on the first tap.
     */
    public SeeAllSpecializationListAdapter(Activity activity, ArrayList<Specializations> specializationsArrayList, String searchText) {
        Log.i(TAG, "SeeAllSpecializat.ionListAdapter()");
        mSpecializationsArrayList = specializationsArrayList;
        mShowSpecializationInterface = (ShowSpecializationInterface) activity;
        this.mSearchString = searchText;
    }

    @Override
    public ShowSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Log.i(TAG, "onCreateViewHolder(), ViewType: " + i);
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.show_search_list_layout, viewGroup, false);
        return new ShowSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShowSearchViewHolder mHolder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        if (mSpecializationsArrayList != null) {

            // Spaces in the search text may arrive encoded as %20, so they are turned back into
            // spaces for the highlight to match; for example "child%20care" becomes "child care".
            // mSearchString must be non-null by the time a row is bound.
            String searchText = this.mSearchString.replaceAll("%20", " ");

            // Names are upper-cased before highlighting, so KeyUtils.highlightSearchResult works
            // on the form that is displayed.
            CharSequence result = KeyUtils.highlightSearchResult(KeyUtils.convertIntoUpperCase(mSpecializationsArrayList.get(position).getSpecializationName()), searchText);
            mHolder.specializationNameTextView.setText(result);
        }
    }

    @Override
    public int getItemCount() {

        Log.i(TAG, "getItemCount(), Count is: " + (mSpecializationsArrayList != null ? mSpecializationsArrayList.size() : 0));
        return (null != mSpecializationsArrayList ? mSpecializationsArrayList.size() : 0);
    }



    /**
     * Replaces the list reference and the search text together, then notifyDataSetChanged rebinds
     * every visible row with both.
     */
    public void updateSpecializationData(ArrayList<Specializations> specializationsArrayList, String searchText) {
        mSpecializationsArrayList = specializationsArrayList;
        mSearchString = searchText;
        notifyDataSetChanged();
    }

    public class ShowSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView specializationNameTextView;

        ShowSearchViewHolder(View view) {
            super(view);
            specializationNameTextView = view.findViewById(R.id.specialization_name);
            specializationNameTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick()");
            if (view.getId() == R.id.specialization_name) {
                // Reads the text shown in the view, so the host gets the upper-cased name without
                // highlight spans rather than the model's original value.
                String specializationName = specializationNameTextView.getText().toString();

                mShowSpecializationInterface.showSpecializationDoctorsList(specializationName);
            }
        }
    }

    public interface ShowSpecializationInterface {
        void showSpecializationDoctorsList(String specializationName);
    }
}
