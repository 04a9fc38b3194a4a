/*
 * Fixed strings and request codes for medicine reminders: time-of-day ranges, one integer per
 * session and meal pairing, alarm extra keys, medicine types and session names.
 */
package com.belmelor.patient.belmelor.constants;

public class ReminderConstants {

    /**
     * The ranges are display text and join end to end: evening ends at 12AM, where night begins.
     */
    public static final String EVENING_TIME_RANGE = "6PM TO 12AM";
    public static final String AFTERNOON_TIME_RANGE = "12PM TO 6PM";
    public static final String MORNING_TIME_RANGE = "6AM TO 12PM";
    public static final String NIGHT_TIME_RANGE = "12AM TO 6AM";

    /**
     * Each of the eight codes is distinct and they run 100 to 107 in the order night, morning,
     * afternoon, evening. Before-meal codes are even and after-meal codes are odd, so no two
     * reminders share a code.
     */
    public static final int NIGHT_BEFORE_MEAL_REQ_CODE = 100;
    public static final int NIGHT_AFTER_MEAL_REQ_CODE = 101;
    public static final int MORNING_BEFORE_MEAL_REQ_CODE = 102;
    public static final int MORNING_AFTER_MEAL_REQ_CODE = 103;
    public static final int AFTERNOON_BEFORE_MEAL_REQ_CODE = 104;
    public static final int AFTERNOON_AFTER_MEAL_REQ_CODE = 105;
    public static final int EVENING_BEFORE_MEAL_REQ_CODE = 106;
    public static final int EVENING_AFTER_MEAL_REQ_CODE = 107;


    /**
     * Key names for the values carried by an alarm's extras.
     */
    public interface AlarmExtras {

        String ALARM_TYPE = "alarm_type";
        String ALARM_TIME = "alarm_time";
        String LIST_OF_MEDICINES = "medicines_list";

    }

    public interface MedicineType {

        String PILLS = "Pills";
        String TABLET = "Tablet";
        String CAPSULE = "Capsule";
        String SYRUP = "Syrup";
        String HOMEOPATH = "Homeopath";
        String INJECTION = "Injection";

    }

    public interface BmAmConstants {

        /**
         * These short codes differ from MealStatus.BEFORE_MEAL, so a comparison must use the
         * matching set.
         */
        String BEFORE_MEAL = "BM";
        String AFTER_MEAL = "AM";
    }

    public interface ShiftTime {
        String NIGHT = "Night";
        String MORNING = "Morning";
        String AFTERNOON = "AfterNoon";
        String EVENING = "Evening";
    }

    /**
     * Each session name is a ShiftTime value followed by "BeforeMeal" or "AfterMeal". For example,
     * "AfterNoon" + MealStatus.BEFORE_MEAL gives "AfterNoonBeforeMeal", which equals
     * AFTERNOON_BM_TIME.
     */
    public interface Session {
        String NIGHT_BM_TIME = "NightBeforeMeal";
        String NIGHT_AM_TIME = "NightAfterMeal";
        String MORNING_BM_TIME = "MorningBeforeMeal";
        String MORNING_AM_TIME = "MorningAfterMeal";
        String AFTERNOON_BM_TIME = "AfterNoonBeforeMeal";
        String AFTERNOON_AM_TIME = "AfterNoonAfterMeal";
        String EVENING_BM_TIME = "EveningBeforeMeal";
        String EVENING_AM_TIME = "EveningAfterMeal";
    }

    public interface MealStatus {
        String BEFORE_MEAL = "BeforeMeal";
    }

}
