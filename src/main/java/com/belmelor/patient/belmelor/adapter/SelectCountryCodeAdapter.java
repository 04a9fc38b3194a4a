/*
 * Shows a searchable list of country names, bolding the part that matches the search text and
 * tinting the row whose name equals the current selection. The context passed in must be an
 * Activity implementing HostInterFace. updateData supplies the list, search text and selected name
 * together. A row tap hides the keyboard and passes that row's model to the host.
 */
package com.belmelor.patient.belmelor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.SelectCountryCodeModel;

import java.util.ArrayList;

public class SelectCountryCodeAdapter extends RecyclerView.Adapter<SelectCountryCodeAdapter.MyViewHolder> {

    private ArrayList<SelectCountryCodeModel> mSelectCountryCodeModelArrayList;
    private HostInterFace mHostInterFace;
    private Activity mActivity;
    private String mSearchText;
    /**
     * Rows are matched to the selection by country name with equals, not by position, so the tint
     * follows the country when the filtered list changes.
     */
    private String mSelectedPositionName = "";
    private static final String TAG="SelectCountryCodeAdapter";

    /**
     * Both casts need the same object, so a Context that is not an Activity implementing
     * HostInterFace throws ClassCastException here.
     */
    public SelectCountryCodeAdapter(Context mContext) {
        mHostInterFace = (HostInterFace) mContext;
        mActivity = (Activity) mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View mRootView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.select_country_code_item, parent, false);
        return new MyViewHolder(mRootView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position)
    {
        // getItemCount reports 0 while the list is null, so no bind happens before updateData has
        // supplied one.
        SelectCountryCodeModel selectCountryCodeModel = mSelectCountryCodeModelArrayList.get(position);
        holder.mCountryNameView.setText(highlightSearchResult(selectCountryCodeModel.getCountryName()));
        // The last row drops its divider; with 5 countries, only position 4 hides it.
        if (mSelectCountryCodeModelArrayList.size() - 1 == position)
            holder.mDividerView.setVisibility(View.GONE);
        else
            holder.mDividerView.setVisibility(View.VISIBLE);
        // A color of 0 is fully transparent, which clears any tint left on a recycled row.
        holder.itemView.setBackgroundColor(selectCountryCodeModel.getCountryName().equals(mSelectedPositionName) ? mActivity.getResources().getColor(R.color.light_graish_cyan) : 0);
    }

    @Override
    public int getItemCount()
    {
        return mSelectCountryCodeModelArrayList == null ? 0 : mSelectCountryCodeModelArrayList.size();
    }

    public void updateData(String searchText, ArrayList<SelectCountryCodeModel> mCountryNameArrayList, String mSelectedCountry)
    {
        this.mSelectCountryCodeModelArrayList = mCountryNameArrayList;
        this.mSearchText = searchText;
        notifyDataSetChanged();
        // notifyDataSetChanged only schedules the rebind, so this name, set right after it on the
        // same thread, is in place when onBindViewHolder runs.
        this.mSelectedPositionName = mSelectedCountry;

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mCountryNameView;
        private View mDividerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCountryNameView = itemView.findViewById(R.id.country_code_name);
            mDividerView = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(view -> {
                KeyUtils.hideSoftKeyboard(mActivity, view);
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the row is being removed or the
                // data awaits relayout. Such taps are ignored instead of indexing the list with
                // -1.
                if (position == RecyclerView.NO_POSITION) return;
                mHostInterFace.showLoginFragmentFromCountryCode(mSelectCountryCodeModelArrayList.get(position));
            });

        }
    }

    public interface HostInterFace {
        void showLoginFragmentFromCountryCode(SelectCountryCodeModel selectCountryCodeModel);
    }

    /**
     * Bolds the first case-insensitive match. For example, searching "ind" in "India" gives
     * spanStart 0 and bolds characters 0 to 3, "Ind". An empty search matches at 0 with a
     * zero-length span, so nothing appears bold.
     */
    private SpannableStringBuilder highlightSearchResult(String searchName) {
        Log.d(TAG, "Method:highlightSearchResult() is being called with searchName : " + searchName);
        if (mSearchText == null) {
            // if mSearchText is null then return normal string
            return SpannableStringBuilder.valueOf(searchName);
        }
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // initializing boolean check value
        boolean isSearchNameContainsSearchText = searchName.toLowerCase().contains( mSearchText.toLowerCase());
        // applying spannable builder on search string
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(searchName);
        if (isSearchNameContainsSearchText) {
            int spanStart = searchName.toLowerCase().indexOf(mSearchText.toLowerCase());
            spannableBuilder.setSpan(boldSpan, spanStart, spanStart + mSearchText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        Log.d(TAG, "Method:highlightSearchResult() is being called with searchName +" + spannableBuilder);
        return spannableBuilder;
    }
}
