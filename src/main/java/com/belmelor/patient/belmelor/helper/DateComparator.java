package com.belmelor.patient.belmelor.helper;

import com.belmelor.patient.belmelor.model.CommonMedicineReminder;

import java.util.Comparator;

/**
 * Orders medicine reminders by their start date ("dd-MMM"), earliest first.
 */
public class DateComparator implements Comparator<CommonMedicineReminder> {

    @Override
    public int compare(CommonMedicineReminder first, CommonMedicineReminder second) {
        return Long.compare(first.getDateInLong(first.getReminderDate()),
                second.getDateInLong(second.getReminderDate()));
    }
}
