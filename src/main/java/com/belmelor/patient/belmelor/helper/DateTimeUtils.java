/*
 * Converts server timestamps in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into display strings,
 * compares them with the current time, and reports how the device's time zone differs from
 * Asia/Kolkata (+05:30). The trailing Z is a quoted literal, so parsing reads the digits in the
 * device's default zone unless a zone is set, as getStandardTime does. The time-zone helpers chain
 * together: timeZone builds a "+hh:mm" string, getOtherThanISTTimeZone turns +05:30 into null, and
 * getTimeAccordingToTimeZone and getTimeZoneOffset treat that null as "no shift". Several methods
 * reuse one static Calendar, so each call overwrites the instant the previous one set.
 */
package com.belmelor.patient.belmelor.helper;

import android.annotation.SuppressLint;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static final String TAG = "DateTimeUtils";
    /**
     * 86,400,000 ms, used to step to tomorrow in getTomorrowStartTime and to count whole days in
     * iSOpenTrackAppointment.
     */
    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * 3,600,000 ms, used to split a difference into hours in iSOpenTrackAppointment.
     */
    public static final long AN_HOUR_IN_MILLIS = 60 * 60 * 1000L;
    /**
     * Shared by getDayIndex, getHour, getMinute, getSecond and getTomorrowStartTime; created once
     * at class load with the default zone and locale.
     */
    private static final Calendar sCalender = Calendar.getInstance();

    /**
     * Day indices count down from Monday (6) to Sunday (0); getDayIndex and getDayOfWeek both map
     * onto this scale, so a weekday name and a timestamp on that weekday give the same number.
     */
    private static final int MONDAY = 6;
    private static final int TUESDAY = 5;
    private static final int WEDNESDAY = 4;
    private static final int THURSDAY = 3;
    private static final int FRIDAY = 2;
    private static final int SATURDAY = 1;
    private static final int SUNDAY = 0;

    /**
     * Both formatters take the default locale, so the MMM month abbreviation follows the device
     * language.
     */
    public static String getDate(String appointmentDateTime) {
        Log.d(TAG, "appointmentDateTime :" + appointmentDateTime);

        Date date = null;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        // Any parse failure, including a null string or one in another pattern, returns "--"
        // instead of a date.
        try {
            date = simpleDateFormat1.parse(appointmentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

        return simpleDateFormat.format(date);
    }

    public static String getDateAndMonth(String appointmentDateTime) {
        Date date = null;

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        // Unlike getDate, a failure does not return early: date stays null and getFormattedDate
        // turns it into an empty string.
        try {
            date = simpleDateFormat1.parse(appointmentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getFormattedDate(date);
    }

    public static String getDateTimeForUI(String appointmentDateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy | hh:mm a", Locale.getDefault());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

        Date date = null;

        // The output joins date and 12-hour time with a pipe; hh:mm a renders 14:05 as 02:05 with
        // the locale's PM marker.
        try {
            date = simpleDateFormat1.parse(appointmentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

        return simpleDateFormat.format(date);
    }

    /**
     * Maps the weekday of the instant onto the 6..0 scale; a Wednesday gives 4. Calendar only
     * reports weekdays 1 to 7, all matched below, so -1 is never returned in practice.
     */
    public static int getDayIndex(long timeInMillis) {
        Log.d(TAG, "Method : getDayIndex() called - timeInMillis : " + timeInMillis);

        int index = -1;

        // The weekday is taken in the zone the shared calendar was created with.
        sCalender.setTimeInMillis(timeInMillis);

        switch (sCalender.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                index = MONDAY;
                break;
            case Calendar.TUESDAY:
                index = TUESDAY;
                break;
            case Calendar.WEDNESDAY:
                index = WEDNESDAY;
                break;
            case Calendar.THURSDAY:
                index = THURSDAY;
                break;
            case Calendar.FRIDAY:
                index = FRIDAY;
                break;
            case Calendar.SATURDAY:
                index = SATURDAY;
                break;
            case Calendar.SUNDAY:
                index = SUNDAY;
                break;
        }
        return index;
    }

    /**
     * Matching is exact and case-sensitive on three-letter upper-case codes, so "mon" or "Monday"
     * give -1; a null day throws NullPointerException from the string switch.
     */
    public static int getDayOfWeek(String day) {
        Log.d(TAG, "getDayOfWeek(), Day: " + day);

        int dayOfWeek;

        switch (day) {
            case "MON":
                dayOfWeek = MONDAY;
                break;
            case "TUE":
                dayOfWeek = TUESDAY;
                break;
            case "WED":
                dayOfWeek = WEDNESDAY;
                break;
            case "THU":
                dayOfWeek = THURSDAY;
                break;
            case "FRI":
                dayOfWeek = FRIDAY;
                break;
            case "SAT":
                dayOfWeek = SATURDAY;
                break;
            case "SUN":
                dayOfWeek = SUNDAY;
                break;
            default:
                dayOfWeek = -1;
        }

        return dayOfWeek;
    }

    @SuppressLint("SimpleDateFormat")
    private static String getFormattedDate(Date date) {
        // Null is how getDateAndMonth signals a failed parse, and it yields an empty string.
        if( date == null ) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat dateFormat;

        // The suffix comes from the last digit of the day: 22 % 10 = 2 gives "nd", 31 gives "st",
        // 23 gives "rd", and 20 falls to "th". No locale is passed, so the full month name follows
        // the default locale.
        int dayOfMonth = cal.get(Calendar.DATE);
        // 11th, 12th and 13th take "th" like the default case
        switch (dayOfMonth >= 11 && dayOfMonth <= 13 ? 0 : dayOfMonth % 10) {
            case 1:
                dateFormat = new SimpleDateFormat("MMMM d'st', yyyy");
                break;
            case 2:
                dateFormat = new SimpleDateFormat("MMMM d'nd', yyyy");
                break;
            case 3:
                dateFormat = new SimpleDateFormat("MMMM d'rd', yyyy");
                break;
            default:
                dateFormat = new SimpleDateFormat("MMMM d'th', yyyy");
                break;
        }

        return dateFormat.format(date);
    }

    /**
     * HOUR_OF_DAY is 0..23 in the shared calendar's zone.
     */
    public static int getHour(long timeInMillis) {
        Log.d(TAG, "getHour(), TimeInMillis: " + timeInMillis);

        sCalender.setTimeInMillis(timeInMillis);
        return sCalender.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Offset in milliseconds at the current instant, so daylight saving is included; +05:30 gives
     * 19,800,000.
     */
    public static int getLocalTimeZoneOffset() {
        TimeZone timezone = TimeZone.getDefault();
        return timezone.getOffset(GregorianCalendar.getInstance(timezone).getTimeInMillis());
    }

    public static int getMinute(long timeInMillis) {
        Log.d(TAG, "getMinute(), TimeInMillis: " + timeInMillis);

        sCalender.setTimeInMillis(timeInMillis);
        return sCalender.get(Calendar.MINUTE);
    }

    /**
     * Returns null when the device's current offset is exactly +05:30, otherwise the "+hh:mm" or
     * "-hh:mm" string; callers treat null as "no conversion needed".
     */
    public static String getOtherThanISTTimeZone(){
        Log.d(TAG, "Method : getOtherThanISTTimeZone() is being called");

        String currentTz = timeZone();

        if(currentTz.equalsIgnoreCase("+05:30")){
            return null;
        } else{
            return currentTz;
        }
    }

    /**
     * Values of 450 and above are divided by ten and shown with one decimal: 1705 becomes "170.5"
     * and 450 becomes "45.0", while 449 stays "449".
     */
    public static String getPatientHeight(int height){
        Log.d(TAG, "Method: getPatientHeight() is called");
        if( height >= 450 ) {
            return String.valueOf((float) height / 10);
        }

        return String.valueOf(height);
    }

    /**
     * isStartDate picks the input pattern: the server pattern with T and literal Z for start
     * dates, or a space-separated pattern without Z otherwise; both render like getDateTimeForUI
     * and fall back to "--".
     */
    public static String getPaytmDateTimeForUI(String appointmentDateTime, boolean isStartDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy | hh:mm a", Locale.getDefault());

        SimpleDateFormat simpleDateFormat1 = null;

        if(isStartDate) {
            simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        }else {
            simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

        }

        Date date = null;

        try {
            date = simpleDateFormat1.parse(appointmentDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "--";
        }

        return simpleDateFormat.format(date);
    }

    public static int getSecond(long timeInMillis) {
        Log.d(TAG, "getSecond(), TimeInMillis: " + timeInMillis);

        sCalender.setTimeInMillis(timeInMillis);
        return sCalender.get(Calendar.SECOND);
    }

    /**
     * Returns a new formatter on each call, so a caller may set a zone on it without affecting
     * others.
     */
    public static SimpleDateFormat getServerDateFormatter() {
        Log.d(TAG, "getServerDateFormatter()");

        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    }

    /**
     * Reads the timestamp as Asia/Kolkata time and rewrites the same instant in the device's
     * default zone, keeping the pattern and its literal Z. For a device at +00:00,
     * "...T10:00:00.000Z" becomes "...T04:30:00.000Z", since 10:00 at +05:30 is 04:30 at +00:00.
     * Null, blank or unparsable input comes back unchanged.
     */
    public static String getStandardTime(String appointmentDateTime){
        String zonedDateTime = appointmentDateTime;
        if (appointmentDateTime != null && appointmentDateTime.trim().length() != 0) {
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            serverDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

            Date date = null;
            Date date2 = null;
            try {
                date = serverDateFormat.parse(appointmentDateTime);
            }catch (Exception e){
                e.printStackTrace();
                return zonedDateTime;
            }

            // The format-then-parse round trip uses the same zone and pattern, including
            // milliseconds, so date2 holds the same instant as date.
            String formattedDate = serverDateFormat.format(date);
            try {
                date2 = serverDateFormat.parse(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only the zone changes before the last format, and that change is what shifts the
            // clock fields.
            serverDateFormat.setTimeZone(TimeZone.getDefault());
            zonedDateTime = serverDateFormat.format(date2);
        }
        return zonedDateTime;
    }

    public static String getTime(String appointmentDateTime) {
        Date date = null;
        // Null is checked up front and gives "--"; h:mm a drops the leading zero, so 09:05 becomes
        // 9:05 with the AM marker.
        if (appointmentDateTime != null) {
            Log.d(TAG, "appointmentDateTime :" + appointmentDateTime);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

            try {
                date = simpleDateFormat1.parse(appointmentDateTime);
            } catch (Exception e) {
                e.printStackTrace();
                return "--";
            }

            return simpleDateFormat.format(date);
        } else {
            return "--";
        }
    }

    /**
     * Shifts the time only when getOtherThanISTTimeZone reports a non-+05:30 device; otherwise the
     * input is returned as given.
     */
    public static String getTimeAccordingToTimeZone(String time) {
        String nTime = time;
        if (getOtherThanISTTimeZone() != null) {
            nTime = getStandardTime(time);
        }
        return nTime;
    }

    /**
     * Device offset minus Asia/Kolkata offset in ms: a device at +01:00 gives 3,600,000 −
     * 19,800,000 = −16,200,000. Returns 0 directly when the device offset string is +05:30.
     */
    public static int getTimeZoneOffset() {
        if(getOtherThanISTTimeZone()==null){
            return 0;
        }
        TimeZone timezone = TimeZone.getDefault();
        int mTimeZoneOffset=timezone.getOffset(GregorianCalendar.getInstance(timezone).getTimeInMillis());

        TimeZone ISTtimezone = TimeZone.getTimeZone("Asia/Kolkata");
        int offset2 = ISTtimezone.getOffset(GregorianCalendar.getInstance(ISTtimezone).getTimeInMillis());

        return mTimeZoneOffset - offset2;
    }

    /**
     * Same value as getTimeZoneOffset, with an added log line.
     */
    public static int getTimeZoneOtherthanIndia(){
        Log.d(TAG, "Method : getTimeZoneOtherthanIndia() is being called");
        return getTimeZoneOffset();
    }

    /**
     * Adds one day to now, then zeroes every time-of-day field, giving 00:00:00.000 of the next
     * calendar day in the calendar's zone. Milliseconds are cleared with the rest, or the result
     * would keep the current millisecond.
     */
    public static long getTomorrowStartTime() {
        Log.d(TAG, "getTomorrowStartTime()");

        sCalender.setTimeInMillis(System.currentTimeMillis() + DAY_IN_MILLIS);
        sCalender.set(Calendar.MILLISECOND, 0);
        sCalender.set(Calendar.SECOND, 0);
        sCalender.set(Calendar.MINUTE, 0);
        sCalender.set(Calendar.HOUR_OF_DAY, 0);

        return sCalender.getTimeInMillis();
    }

    /**
     * True when the appointment lies from now up to one hour ahead: hours < 1 covers 0 to 59
     * minutes, and hours == 1 with minute 0 admits up to 1:00:59. For 45 minutes ahead, difference
     * = 2,700,000 ms and hours = 0, so true; at 1:01:00 ahead minute is 1, so false; a past
     * appointment gives false.
     */
    public static boolean iSOpenTrackAppointment(String appointmentDateTime) {
        Log.d(TAG, "iSOpenTrackAppointment(), AppointmentDateTime: " + appointmentDateTime);

        String trackWrong = "MM/dd/yyyy HH:mm:ss";
        Date nowTimeInDate = new Date();
        SimpleDateFormat trackFormat = new SimpleDateFormat(trackWrong, Locale.getDefault());
        String nowTime = trackFormat.format(nowTimeInDate);
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            // Both times pass through the MM/dd/yyyy HH:mm:ss pattern, which drops milliseconds,
            // so they compare at whole-second resolution.
            Date appointmentDateFormat = trackFormat.parse(trackFormat.format(serverDateFormat.parse(appointmentDateTime)));
            Date nowTimeFormat = trackFormat.parse(nowTime);
            long difference = appointmentDateFormat.getTime() - nowTimeFormat.getTime();
            if (difference < 0) {
                return false;
            } else {
                long hours = difference / AN_HOUR_IN_MILLIS % 24;
                int mintue = (int) (difference / (60 * 1000L) % 60);
                long days = difference / DAY_IN_MILLIS;

                // difference is non-negative here, so days can only be 0, and hours and minute
                // decide the result.
                if ((days <= 0 && hours == 1 && mintue == 0) || (days <= 0 && hours < 1 && hours >= 0)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null or malformed timestamp, is logged and recorded to
            // Crashlytics, and then falls through to return true.
            Log.d(TAG, "iSOpenTrackAppointment(), Exception occurred: " + e.toString());

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True once now has reached or passed the appointment at whole-second resolution, so a
     * difference of zero counts as passed. Parse failures are recorded and also give true.
     */
    public static boolean isAppointmentTimePassed(String appointmentDateTime) {
        Log.d(TAG, "isAppointmentTimePassed(), AppointmentDateTime: " + appointmentDateTime);

        String trackWrong = "MM/dd/yyyy HH:mm:ss";
        Date nowTimeInDate = new Date();
        SimpleDateFormat trackFormat = new SimpleDateFormat(trackWrong, Locale.getDefault());
        String nowTime = trackFormat.format(nowTimeInDate);
        SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            Date appointmentDateFormat = trackFormat.parse(trackFormat.format(serverDateFormat.parse(appointmentDateTime)));
            Date nowTimeFormat = trackFormat.parse(nowTime);
            long difference = nowTimeFormat.getTime() - appointmentDateFormat.getTime();
            if (difference < 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.d(TAG, "iSOpenTrackAppointment(), Exception occurred: " + e.toString());

            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The formatter has no zone set, so Z prints the default zone's current offset, such as
     * "+0530"; the calendar's GMT zone does not change that. The substrings insert a colon,
     * turning "+0530" into "+05:30" and "-0400" into "-04:00".
     */
    private static String timeZone() {

        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");

        String s = simpleDateFormat.format(mCalendar.getTime());

        String tz1 = s.substring(0, 3) + ":" + s.substring(3, 5);

        return tz1;
    }
}
