/*
 * Lists one date's appointment slots as "hh:mm a" labels. updateAdapterData swaps in new slots and
 * loads that date's booked times for one doctor from the database, in the same "hh:mm a" text
 * form, so binding can match them against slot labels. A matched slot is coloured as booked and
 * flagged booked on the Slot object. A slot already flagged but not matched is shown light gray,
 * and a free slot uses the primary colour. Tapping a free slot selects it, reports its start time
 * to the listener and rebinds; taps on booked slots do nothing.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.database.BelmelorDatabaseHelper;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.model.Slot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public class BookAppointmentSlotAdapter extends RecyclerView.Adapter<BookAppointmentSlotAdapter.SlotViewHolder> {

    private static final String TAG = "BookAppointmentSlotAdapter";

    private Context mContext;
    private OnSlotClickListener mListener;
    private List<Slot> mData;
    /**
     * Null when the selected date has no appointments; binding then skips matching.
     */
    private ArrayList<String> hoursAndMin;
    /**
     * Both formatters use the same pattern and zone rules, so a slot label and a stored
     * appointment time for the same minute produce equal strings.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm a",
            Locale.getDefault());
    private static SimpleDateFormat sdateFormatter = new SimpleDateFormat("hh:mm a",
            Locale.getDefault());
    /**
     * -1 means no slot is selected yet; onBindViewHolder compares it with each position.
     */
    private int mClickedSlotPosition = -1;
    private int mAdapterPosition;

    public BookAppointmentSlotAdapter(Context context, List<Slot> data,
                                      OnSlotClickListener listener) {
        Log.d(TAG, "BookAppointmentSlotAdapter()");
        mContext = context;
        mData = data;
        mListener = listener;
    }

    public int getAdapterPosition() {
        return mAdapterPosition;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount(), Size is: " + (mData != null ? mData.size() : 0));
        return mData != null ? mData.size() : 0;
    }

    @Override
    @RequiresApi(api = 23)
    public void onBindViewHolder(SlotViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder(), Position: " + position);
        Slot slot = mData.get(position);
        // The zone is set again on every bind, so labels follow the device's current time zone.
        dateFormatter.setTimeZone(TimeZone.getDefault());
        holder.setText(dateFormatter.format(slot.getStartTime()));
        boolean isBooked = false;
        // Matching is by text at minute precision. For example, a slot starting at 09:30:00 and an
        // appointment at 09:30:45 both format as "09:30 AM" and count as booked.
        String s = dateFormatter.format(slot.getStartTime());
        if (hoursAndMin != null) {
            for (int a = 0; a < hoursAndMin.size(); a++) {
                if (hoursAndMin.get(a).equals(s)) {
                    holder.setColor(mContext.getResources().getColor(R.color.image_border_center));
                    isBooked = true;
                    // The flag is written into the shared Slot object and is never cleared here,
                    // so onClick keeps rejecting this slot even after hoursAndMin changes.
                    slot.setBooked(true);
                    break;
                }
            }
        }

        // A slot flagged booked but not matched in this pass turns light gray. A matched slot
        // keeps the colour set in the loop, because neither branch runs for it.
        if (slot.isBooked() && !isBooked) {
            holder.setColor(Color.LTGRAY);
        }else if (!slot.isBooked()){
            holder.setColor(mContext.getResources().getColor(R.color.replaced_primary_color));
        }
        
        // Selection is shown through the view's selected state rather than its colour, so the
        // booked and free colours above stay as they are.
        if (mClickedSlotPosition == position) {
            holder.slotText.setSelected(true);
        } else {
            holder.slotText.setSelected(false);
        }
    }

    @NotNull
    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder(), ViewType: " + viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item,
                parent, false);
        return new SlotViewHolder(view);
    }

    public void updateAdapterData(List<Slot> data, long milliSeconds, long doctorId) {
        Log.d(TAG, "updateAdapterData(), MilliSeconds: " + milliSeconds +
                ", DoctorId: " + doctorId);
        mData = data;
        // Booked times of the previously selected date must not carry over
        hoursAndMin = null;
        Cursor cursor = BelmelorDatabaseHelper.getInstance(
                mContext).getAppointmentListOnDateClick(milliSeconds, doctorId);
        // An empty or null cursor leaves hoursAndMin null, so no slot is matched on this date.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            hoursAndMin = new ArrayList<>();
            for (int a = 0; a < cursor.getCount(); a++) {
                // A row that fails to parse is printed and skipped; moveToNext below still runs,
                // so the loop keeps going.
                try {
                    hoursAndMin.add(sdateFormatter.format(BelmelorDatabaseHelper.sTimeFormatter.parse(
                            cursor.getString(cursor.
                                    getColumnIndex("appointment_datetime"))).getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
        // Rebinding applies the new booked marks to every visible slot.
        notifyDataSetChanged();
    }

    public interface OnSlotClickListener {
        void onSlotClicked(long startTime);
    }

    class SlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView slotText;

        SlotViewHolder(View actorView) {
            super(actorView);
            actorView.setOnClickListener(this);
            slotText = actorView.findViewById(R.id.slot_text);
        }

        public View getView() {
            Log.d(TAG, "INNER CLASS: SlotViewHolder, getView()");
            return slotText;
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "INNER CLASS: SlotViewHolder, onClick()");
            int position = getAdapterPosition();
            Log.i("getAdapterPosition", String.valueOf(position));
            if (position == RecyclerView.NO_POSITION) return;

            Slot slot = mData.get(position);
            // A booked slot neither changes the selection nor calls the listener.
            if (!slot.isBooked()) {
                mClickedSlotPosition = position;
                mListener.onSlotClicked(slot.getStartTime());
                notifyDataSetChanged();
            }
        }

        public void setColor(int color) {
            Log.d(TAG, "INNER CLASS: SlotViewHolder, setColor(), Color: " + color);
            this.slotText.setTextColor(color);
        }

        public void setText(String text) {
            Log.d(TAG, "INNER CLASS: SlotViewHolder, setText(), Text: " + text);
            slotText.setText(text);
        }
    }
}
