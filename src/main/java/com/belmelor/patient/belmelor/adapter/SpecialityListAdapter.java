/*
 * Lists every constant of the SpecialityItemList enum as an icon-and-name row and keeps one
 * highlighted row in mClickedPosition. A tap reports the tapped constant to the
 * OnItemClickListener and then highlights that row, while updateData sets the highlight from
 * outside. Every highlight change redraws the whole list with notifyDataSetChanged.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.SpecialityItemList;

public class SpecialityListAdapter extends RecyclerView.Adapter<SpecialityListAdapter.SpecialityViewHolder>{

    private SpecialityItemList[] mSpecialityItemLists;
    private static final String TAG = SpecialityListAdapter.class.getSimpleName();
    private final OnItemClickListener mItemListener;
    Context context;

    /**
     * -1 means no row is highlighted, and any value outside the array's index range also
     * highlights nothing.
     */
    private int mClickedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(SpecialityItemList specItemList);
    }

    class SpecialityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView specialityIcon;
        TextView specialityName;

        SpecialityViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            specialityIcon = (ImageView)view.findViewById(R.id.ic_speciality);
            specialityName = (TextView) view.findViewById(R.id.doctor_speciality);
        }

        @Override
        public void onClick(View view){
            Log.i(TAG, "onClick()");
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener runs before the highlight moves, so during the callback
            // mClickedPosition still holds the previous selection.
            mItemListener.onItemClick(mSpecialityItemLists[position]);
            mClickedPosition = position;
            notifyDataSetChanged();
        }
    }

    public SpecialityListAdapter(OnItemClickListener listener, Context context){
        Log.i(TAG, "SpecialityListAdapter()");
        mClickedPosition = -1;
        mItemListener = listener;
        // The rows are fixed: their count and order follow the enum's declaration order.
        mSpecialityItemLists = SpecialityItemList.values();
        this.context=context;
    }

    @NonNull
    @Override
    public SpecialityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.i(TAG, "onCreateViewHolder(), viewType: " + viewType);
        // This local shadows the field. Inflation uses the parent's context, while the colors in
        // onBindViewHolder use the constructor's context.
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(com.belmelor.patient.belmelor.R.layout.doctor_speciality_item, parent, false);
        return new SpecialityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpecialityViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder(), Position is: " + position);
        SpecialityItemList itemList = mSpecialityItemLists[position];
        // The highlighted row uses the selected state, the getmUnSelectedResid image and
        // replaced_primary_color text. Other rows use getDrawableId and the speciality_list color.
        // Both branches set every property, so a reused holder carries nothing over from an
        // earlier row.
        if(mClickedPosition == position){
            holder.specialityIcon.setSelected(true);
            holder.specialityIcon.setImageResource(itemList.getmUnSelectedResid());
            holder.specialityName.setText(itemList.getmSpecialityNameResid());
            holder.specialityName.setTextColor(ContextCompat.getColor(context, com.belmelor.patient.belmelor.R.color.
                    replaced_primary_color));
        } else {
            holder.specialityIcon.setSelected(false);
            holder.specialityIcon.setImageResource(itemList.getDrawableId());
            holder.specialityName.setText(itemList.getmSpecialityNameResid());
            holder.specialityName.setTextColor(ContextCompat.getColor(context, com.belmelor.patient.belmelor.R.color.
                    speciality_list));
        }
    }

    @Override
    public int getItemCount() {
        Log.i(TAG, "getItemCount(), Count is: " + this.mSpecialityItemLists.length);
        return this.mSpecialityItemLists.length;
    }

    public void updateData(int position) {
        Log.i(TAG, "updateData(), Position is: " + position);
        this.mClickedPosition = position;
        notifyDataSetChanged();
    }
}
