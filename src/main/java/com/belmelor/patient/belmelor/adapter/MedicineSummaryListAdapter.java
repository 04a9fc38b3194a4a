/*
 * Lists medicine reminders grouped under session headings, with controls on each reminder.
 * setListData stores the list, and createMedSummaryListWithHeadings builds a mixed list in which
 * String entries are headings and CommonMedicineReminder entries are rows; the count, view type
 * and bind all read it, so setListData must run before the adapter is first asked for its count. A
 * reminder row reports its switch to AlarmDeleteDisableInterface, asks in a dialog before calling
 * alarmDelete, and passes the medicine name to ArrowClickInterface from its arrow. A click on a
 * row expands it; the static ExpandedPosition tracks at most one expanded row.
 */
package com.belmelor.patient.belmelor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.activity.DashboardActivity;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.ReminderUtility;
import com.belmelor.patient.belmelor.model.CommonMedicineReminder;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to be contains the methods to bind the view of reminder summary list
 */
public class MedicineSummaryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MedicineSummaryListAdapter";

    /**
     * View type of heading rows, used for String entries of the mixed list.
     */
    private static final int MEDICINE_HEADINGS = 1;
    /**
     * View type of reminder rows, used for every entry that is not a String.
     */
    private static final int MEDICINE_DETAILS = 2;
    private Context mContext;
    /**
     * Reminders in display order. A heading goes in wherever the session differs from the previous
     * reminder's, so the caller's ordering decides the grouping.
     */
    private List<CommonMedicineReminder> mMedicineSummaryList = new ArrayList<>();
    private AlarmDeleteDisableInterface mAlarmDeleteDisableInterface;
    private ArrowClickInterface mArrowClickInterface;
    /**
     * Null until setListData runs. Adapter positions index this list, not mMedicineSummaryList,
     * because headings shift every later reminder.
     */
    private List<Object> mMedicineSummaryListWithHeadings;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set in onAttachedToRecyclerView. Click handling uses it to find holders by position and to
     * reach the layout manager for scrolling.
     */
    private RecyclerView mRecyclerView;
    /**
     * The flag is false until the first detail row has been bound and is cleared while bind sets a
     * switch. While it is false, onCheckedChanged ignores switch changes.
     */
    private boolean mSwitchUpdateFlag;
    private boolean count=true;
    public MedicineSummaryListAdapter(Context context, ArrowClickInterface mUpdateInterface, AlarmDeleteDisableInterface mAlarmDeleteDisableInterface) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "MedicineSummaryListAdapter()");
        mContext = context;
        mArrowClickInterface = mUpdateInterface;
        this.mAlarmDeleteDisableInterface = mAlarmDeleteDisableInterface;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    // Inserts a session heading before each group of reminders sharing a session
    private void createMedSummaryListWithHeadings()
    {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "createMedSummaryListWithHeadings()");
        mMedicineSummaryListWithHeadings = new ArrayList<>();
        // This start value keeps a heading off the first reminder only if its session is
        // "medicines". For example, sessions Morning, Morning, Evening give "Morning", r1, r2,
        // "Evening", r3, five entries. Only neighbours are grouped, so Morning, Evening, Morning
        // gives three headings.
        String currentSession = "medicines";
        for (int i = 0; i < mMedicineSummaryList.size(); i++)
        {
            CommonMedicineReminder medData = mMedicineSummaryList.get(i);
            String session = medData.getSession();
            // A reminder with a null session throws NullPointerException here.
            if (session.equals(currentSession))
            {
                mMedicineSummaryListWithHeadings.add(medData);
            }
            else
            {
                mMedicineSummaryListWithHeadings.add(session);
                mMedicineSummaryListWithHeadings.add(medData);
                currentSession = session;
            }
            Log.d(DashboardActivity.class.getName(),"Item wise "+mMedicineSummaryListWithHeadings.get(i));
        }
        Log.d(DashboardActivity.class.getName(),"The size of medicinesummaryList is "+mMedicineSummaryListWithHeadings.size());
    }

    @Override
    public int getItemCount() {

        com.belmelor.patient.belmelor.helper.Log.i(TAG, "getItemCount(), Count is: " + mMedicineSummaryListWithHeadings.size());
        // Throws NullPointerException if neither setListData nor setUpdateValues has built the
        // mixed list yet.
        return mMedicineSummaryListWithHeadings.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "getItemViewType(), Position is: " + position);
        // A String entry is a heading and any other entry is a reminder; this matches how
        // createMedSummaryListWithHeadings fills the list.
        if (mMedicineSummaryListWithHeadings.get(position) instanceof String)
        {
            return MEDICINE_HEADINGS;
        }
        else
        {
            return MEDICINE_DETAILS;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "onAttachedToRecyclerView()");
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "onBindViewHolder(), Position is: " + position);

        // The holder's own view type picks the cast, so it always matches the layout that
        // onCreateViewHolder inflated for it.
        switch (holder.getItemViewType())
        {
            case MEDICINE_HEADINGS:
                ViewHolderForHeading mViewHolderForHeading = (ViewHolderForHeading) holder;
                String mHeadingName = (String) mMedicineSummaryListWithHeadings.get(position);
                mViewHolderForHeading.headingText.setText(mHeadingName);
                break;

            case MEDICINE_DETAILS:


                ViewHolderForSummary mViewHolderForSummary = (ViewHolderForSummary) holder;
                CommonMedicineReminder mMedicineReminderFromDb =
                        (CommonMedicineReminder) mMedicineSummaryListWithHeadings.get(position);
                if (mMedicineReminderFromDb.getSession().equals("Upcoming"))
                {
                    Log.d(DashboardActivity.class.getName(),"The upcoming medicine name in holder is "+mMedicineReminderFromDb.getMedicineName());
                }
                // Records this bind's position and reminder on the holder; the click handlers read
                // getAdapterPosition instead of this stored position.
                mViewHolderForSummary.position = position;
                mViewHolderForSummary.reminder = mMedicineReminderFromDb;
                ReminderUtility reminderUtility = new ReminderUtility();
                String mReminderTime = reminderUtility.antiOrPostMeridian(mMedicineReminderFromDb.getReminderTime());
                // The text before the first space becomes the time and the text after it the
                // meridian. A result without a space leaves one element, and reading index 1
                // throws ArrayIndexOutOfBoundsException.
                String[] mSplitTime = mReminderTime.split(" ");
                String mHour = mSplitTime[0];
                String mMeridian = mSplitTime[1];

                mViewHolderForSummary.reminderTimeView.setText(mHour);
                mViewHolderForSummary.shiftNameView.setText(mMeridian);
                mViewHolderForSummary.medicineNameView.setText(mMedicineReminderFromDb.getMedicineName());
                mViewHolderForSummary.dateView.setText(mMedicineReminderFromDb.getReminderDate());
                mViewHolderForSummary.noOfTimesView.setText(mMedicineReminderFromDb.getNumberOfTimes());
                String mMedicineDose = mMedicineReminderFromDb.getMedicineDose();
                String mMedicineType = mMedicineReminderFromDb.getMedicineType();
                String mMedicineDoseWithType = mMedicineDose + " " + mMedicineType;
                mViewHolderForSummary.medicineTypeView.setText(mMedicineDoseWithType);
                mViewHolderForSummary.noOfTimesView.setText(mMedicineReminderFromDb.getNumberOfTimes());
                // Tags the switch with the reminder bound now, so onCheckedChanged updates this
                // row's reminder even after the holder has been recycled.
                mViewHolderForSummary.alarmSwitch.setTag(mMedicineReminderFromDb);
         
                // The duration is followed by " Days"; for example, 5 is shown as "5 Days".
                String mDuration = mMedicineReminderFromDb.getMedicineDuration() + " Days";
                mViewHolderForSummary.noOfDaysView.setText(mDuration);

                // Only the exact string "true" selects the before-meal image; any other value
                // shows after-meal, and null throws.
                if (mMedicineReminderFromDb.getAfterBeforeMeal().equals("true"))
                    mViewHolderForSummary.beforeAfterMealView.setBackgroundResource(R.drawable.before_meal);
                else
                    mViewHolderForSummary.beforeAfterMealView.setBackgroundResource(R.drawable.after_meal);

                // setChecked below can fire onCheckedChanged on a recycled row whose switch held
                // another state. With the flag off, that call neither invokes the callback nor
                // writes the reminder.
                mSwitchUpdateFlag = false;
                // Only "1" counts as enabled. Enabling restores full alpha and the background
                // captured when the holder was created, undoing the dark color that disabling
                // sets.
                if (mMedicineReminderFromDb.getAlarmEnableDisable().equals("1"))
                {
                    mViewHolderForSummary.alarmSwitch.setChecked(true);
                   mViewHolderForSummary.outerLayout.setAlpha(1f);
                    mViewHolderForSummary.outerLayout.setBackground(mViewHolderForSummary.defaultBackground);
                }
                else
                {
                    // The disabled branch dims the row to 0.3 alpha but keeps its current
                    // background.
                    mViewHolderForSummary.outerLayout.setAlpha(0.3f);
                    mViewHolderForSummary.alarmSwitch.setChecked(false);
                }

                // From here on, switch changes made outside bind reach the enable/disable
                // callback.
                mSwitchUpdateFlag = true;

                View mExpandView = mViewHolderForSummary.itemView.findViewById(R.id.expand_layout);
                // The expand area is shown only on the row whose position matches ExpandedPosition
                // while isExpanded is true; the initial -1 matches no row.
                mExpandView.setVisibility(ExpandedPosition.isExpanded && ExpandedPosition.positionOfItem == position ? View.VISIBLE : View.GONE);

                // Stores the holder as the row view's tag, so it can be read back from the view
                // alone.
                mViewHolderForSummary.itemView.setTag(mViewHolderForSummary);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "onCreateViewHolder(), ViewType: " + viewType);


        View mainLayout;
        if (this.count) {
            count = false;
        }
        // Heading types get the heading layout; every other type gets the reminder layout and its
        // holder.
        if (viewType == MEDICINE_HEADINGS)
        {
            mainLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_summary_heading, parent, false);
            return new ViewHolderForHeading(mainLayout);
        }
        else
        {
            mainLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_list_item, parent, false);
            return new ViewHolderForSummary(mainLayout);
        }
    }

    /**
     * Builds the mixed list but does not notify, so the caller must refresh the RecyclerView after
     * a later call.
     */
    public void setListData(List<CommonMedicineReminder> mReminderTimes) {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "setListData()");
        mMedicineSummaryList = mReminderTimes;
        createMedSummaryListWithHeadings();
    }

    /**
     * Rebuilds the headings from the list reference already held and redraws all rows, for use
     * after that list has changed in place.
     */
    public void setUpdateValues() {
        com.belmelor.patient.belmelor.helper.Log.i(TAG, "setUpdateValues()");
        createMedSummaryListWithHeadings();
        notifyDataSetChanged();
    }

    public interface ArrowClickInterface {
        void moveAddMedicineScreen(String name, Context context);
    }

    public interface AlarmDeleteDisableInterface {
        /**
         * i is 0 when the user turns the switch off and 1 when on; the call comes before the
         * reminder's own field is updated.
         */
        void alarmEnableDisable(CommonMedicineReminder mTag, int i);

        /**
         * Called only after the user confirms the delete dialog.
         */
        void alarmDelete(CommonMedicineReminder relatedReminder);
    }

    private class ViewHolderForSummary extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView medicineNameView;
        TextView reminderTimeView;
        TextView shiftNameView;
        TextView noOfTimesView;
        TextView deleteAlarmView;
        TextView noOfDaysView;
        TextView medicineTypeView;
        TextView dateView;
        LinearLayout outerLayout;
        ImageView arrowView;
        ImageView beforeAfterMealView;
        SwitchCompat alarmSwitch;
        CommonMedicineReminder reminderToDelete;
        CommonMedicineReminder reminder;
        int position;
        /**
         * Captured at creation so that binding an enabled reminder can restore the row's look
         * after onCheckedChanged darkened it.
         */
        Drawable defaultBackground;

        ViewHolderForSummary(View itemView) {
            super(itemView);
            outerLayout = itemView.findViewById(R.id.outer_linear_layout_list);
            defaultBackground = outerLayout.getBackground();
            medicineNameView = itemView.findViewById(R.id.medicine_name);
            reminderTimeView = itemView.findViewById(R.id.reminder_time);
            shiftNameView = itemView.findViewById(R.id.shift_name);
            arrowView = itemView.findViewById(R.id.arrow);
            noOfTimesView = itemView.findViewById(R.id.no_of_times_medicine);
            deleteAlarmView = itemView.findViewById(R.id.delete_alarm);
            noOfDaysView = itemView.findViewById(R.id.no_of_days_medicine);
            alarmSwitch = itemView.findViewById(R.id.alarm_switch);
            medicineTypeView = itemView.findViewById(R.id.medicine_type);
            beforeAfterMealView = itemView.findViewById(R.id.before_after_meal);
            dateView = itemView.findViewById(R.id.date);

            // The row, the delete text and the arrow share onClick, which tells them apart by view
            // id; the row's root must carry the id reminder_list_item for the expand toggle to
            // run.
            itemView.setOnClickListener(this);

            deleteAlarmView.setOnClickListener(this);
            alarmSwitch.setOnCheckedChangeListener(this);
            arrowView.setOnClickListener(this);
        }

        /**
         * Keeps the reminder in reminderToDelete so the Yes handler, which runs later, deletes the
         * reminder of the row that opened the dialog; No only cancels the dialog.
         */
        private void showConfirmDeleteDialog(CommonMedicineReminder relatedReminder) {
            com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, showConfirmDeleteDialog()");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            reminderToDelete = relatedReminder;
            builder.setMessage("Are you sure you want to delete this reminder?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Logs the event, has the callback remove the reminder, then redraws every
                    // row.
                    KeyUtils.triggerClickEvent(mFirebaseAnalytics, "delete_reminder");
                    mAlarmDeleteDisableInterface.alarmDelete(reminderToDelete);
                    notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // Shows or hides the expandable part of the item at the given position and remembers its state
        void setExpandedVisibility(int position, int visibility) {
            com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, MedicineListAdapter(), Position: " + position + ", Visibility: " + visibility);
            // A position with no laid-out reminder holder yields null, and then neither the view
            // nor ExpandedPosition changes.
            View itemView = getItemViewAt(position);
            if (itemView != null) {
                View expandView = itemView.findViewById(R.id.expand_layout);
                expandView.setVisibility(visibility);

                // Remembers the last row changed. Hiding a row sets isExpanded to false, so the
                // next row click simply expands the clicked row.
                ExpandedPosition.positionOfItem = position;
                ExpandedPosition.isExpanded = (visibility == View.VISIBLE);
            }
        }

        View getItemViewAt(int position) {
            com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, MedicineListAdapter(), Position is: " + position);
            // Returns null for positions that have no bound holder and for heading holders.
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if (holder instanceof ViewHolderForSummary) {
                return ((ViewHolderForSummary) holder).itemView;
            }
            return null;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, onCheckedChanged(): IsChecked: " + isChecked);

            CommonMedicineReminder mTag = (CommonMedicineReminder) buttonView.getTag();
            // Read before the change, so the redraw below runs only when the stored value really
            // changed.
            String initialEnableDisable = mTag.getAlarmEnableDisable();
            if (mSwitchUpdateFlag) {
                if (!isChecked) {
                    KeyUtils.triggerClickEvent(mFirebaseAnalytics, "disable_medicine");
                    // The callback receives the reminder before its field is set to "0"; the field
                    // is then updated to match the check that bind uses.
                    mAlarmDeleteDisableInterface.alarmEnableDisable(mTag, 0);
                    mTag.setAlarmEnableDisable("0");
                    // Darkens a disabled row; enabling leaves the background alone here, and the
                    // redraw restores the default background.
                    outerLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dark));

                } else {
                    KeyUtils.triggerClickEvent(mFirebaseAnalytics, "enable_medicine");
                    mAlarmDeleteDisableInterface.alarmEnableDisable(mTag, 1);
                    mTag.setAlarmEnableDisable("1");
                }
                String currentEnableDisable = mTag.getAlarmEnableDisable();
                // Any user toggle collapses this row's expand area.
                int position = this.getAdapterPosition();
                setExpandedVisibility(position, View.GONE);
                // A redraw is requested only when the stored value changed.
                if (!currentEnableDisable.equals(initialEnableDisable)) {
                    notifyDataSetChanged();

                }
            }
        }


        @Override
        public void onClick(View view) {
            com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, onClick()");

            // NO_POSITION means the holder has no current adapter position, for example while it
            // is being removed, so the click is ignored.
            if (this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // A summary holder is only bound to reminder entries, so the entry at its position is
            // a CommonMedicineReminder.
            CommonMedicineReminder mTag = (CommonMedicineReminder) mMedicineSummaryListWithHeadings.get(this.getAdapterPosition());
            int viewId = view.getId();
            if (viewId == R.id.reminder_list_item) {

                com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, onClick(): Reminder list item clicked");

                // Requires the RecyclerView to use a LinearLayoutManager; any other manager makes
                // this cast throw.
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
                int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // If the last fully visible row is 7 and this row is 7 or lower, this row is
                // scrolled to 16 px below the top so that its expanded part can show.
                if (lastCompletelyVisibleItemPosition <= this.getAdapterPosition()) {
                    linearLayoutManager.scrollToPositionWithOffset(this.getAdapterPosition(), 16);
                }
                // Keeps at most one row open. Initially isExpanded is true with position -1, so
                // the first click hides -1, which finds no holder and changes nothing, and then
                // expands the clicked row.
                if (ExpandedPosition.isExpanded) {
                    if (ExpandedPosition.positionOfItem == this.getAdapterPosition()) {
                        setExpandedVisibility(this.getAdapterPosition(), View.GONE);
                    } else {
                        setExpandedVisibility(ExpandedPosition.positionOfItem, View.GONE);
                        setExpandedVisibility(this.getAdapterPosition(), View.VISIBLE);
                    }
                }
                else
                {
                    setExpandedVisibility(this.getAdapterPosition(), View.VISIBLE);
                }
                Log.d(DashboardActivity.class.getName(),"The value of saved position is "+ExpandedPosition.positionOfItem);


            } else if (viewId == R.id.delete_alarm) {
                showConfirmDeleteDialog(mTag);


            } else if (viewId == R.id.arrow) {
                com.belmelor.patient.belmelor.helper.Log.i(TAG, "INNER CLASS: ViewHolderForSummary, onClick(): Forward Arrow clicked");
                String medicine_name = mTag.getMedicineName();
                // Hands over only the medicine name and the adapter's context; the receiver
                // decides where to go.
                mArrowClickInterface.moveAddMedicineScreen(medicine_name, mContext);
            }
        }
    }

    /**
     * Holds the text view that shows a session heading.
     */
    private class ViewHolderForHeading extends RecyclerView.ViewHolder
    {
        TextView headingText;
        ViewHolderForHeading(View itemView)
        {
            super(itemView);
            headingText = itemView.findViewById(R.id.heading_text);
        }
    }

    /**
     * Static, so every adapter instance in the process shares one expanded row, and the state
     * outlives any single adapter.
     */
    private static class ExpandedPosition
    {
        private static int positionOfItem = -1;
        /**
         * Starts true with no row, so the first row click runs the branch that collapses the old
         * row before expanding the new one.
         */
        private static boolean isExpanded = true;
    }
}
