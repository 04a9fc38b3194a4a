/*
 * Gathers static helpers used across the app: alert, progress and snackbar dialogs, time-slot
 * arithmetic pinned to the Asia/Kolkata zone, string and amount formatting, URL and file-name
 * shaping, and first-page PDF rendering. It also runs a key exchange. updatePublicKeyToServer
 * posts this device's public key, turns the server's reply into the shared symmetric key held in
 * mSymmetricKey, stores the session token, and hands control back through an ApiInterface
 * callback. sendVideoCallAckToServer and requestForOTPSMS check that key first. When it is null
 * they start the exchange with this instance as the callback, and onSuccess routes by tag back
 * into the matching method, which then finds the key set and sends a request encrypted with it.
 */
package com.belmelor.patient.belmelor.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.application.BelmelorPatientApplication;
import com.belmelor.patient.belmelor.constants.UrlConstants;
import com.belmelor.patient.belmelor.model.ECDH_KeyGeneration;
import com.belmelor.patient.belmelor.model.MeanBuffers;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiInterface so an instance can act as the callback for the key exchanges it starts;
 * the context it holds is the one onSuccess and setSnackBar use.
 */
public class KeyUtils implements ApiInterface {

    private static final String TAG = KeyUtils.class.getSimpleName();
    /**
     * Day indices run backwards from Sunday, so getDayIndex maps Sunday to 0, Saturday to 1 and
     * Monday to 6.
     */
    private static final int SUNDAY = 0;
    private static final int SATURDAY = 1;
    private static final int FRIDAY = 2;
    private static final int THURSDAY = 3;
    private static final int WEDNESDAY = 4;
    private static final int TUESDAY = 5;
    private static final int MONDAY = 6;
    /**
     * Written only through setDialogShown, which runs when the No button of
     * showAlertDialogWithYesAndNoButton is pressed with a checkbox supplied.
     */
    private static boolean isDialogShown;
    public static int[][] bookedSlotsForWeek;
    /**
     * Shared symmetric key for encrypting request data. Null means no key exchange has succeeded
     * yet, and both request methods below test it to decide whether to exchange first.
     * updatePublicKeyToServer sets it from the server's reply and resets it to null on any
     * failure.
     */
    private static byte[] mSymmetricKey;
    /**
     * Public static flags shared with the rest of the app; in this class only clearValues writes
     * the two fetch flags, and the others are neither read nor written here.
     */
    public static boolean isMemberFetchFromNetwork;
    public static boolean isFavFetchFromNetwork;
    public static boolean mIsPastAppointmentSaveToDB;
    public static boolean mIsResponseReceivedForReschedule;
    public static boolean isProfileZoom;
    public static long mLastAppointmentId;
    public static int mRatingPoint;
    public static boolean mIsRatingAllowed;
    public static boolean mIsMemberPorted;
    public static boolean mIsUpcomingAppointmentSaveToDB;
    public static boolean mShouldFetchPastAppointment;
    public static String mPatientIdAfterPorting;
    /**
     * Context from the constructor. onSuccess casts it to Activity on the OTP path, so an instance
     * used there must be built with an Activity.
     */
    private Context mContext;

    public KeyUtils(Context context) {
        mContext = context;
    }

    /**
     * Shows a message dialog that Back and outside taps can't close; the positive button, which
     * AlertDialog dismisses on click, is the way out.
     */
    public static void alertMessage(String msg, Context ctx) {
        Log.d(TAG, "alertMessage(), Message is: " + msg);
        String message = msg;
        AlertDialog.Builder builder
                = new AlertDialog.Builder(ctx);

        builder.setMessage(message);
        builder
                .setCancelable(false)
                .setPositiveButton(
                        android.R.string.yes, (dialog, which) -> builder.setCancelable(true));
        builder.create().show();
    }

    public static void alertMessageWithTitle(String msg, Context ctx, String title) {
        Log.d(TAG, "alertMessage(), Message is: " + msg);
        String message = msg;
        AlertDialog.Builder builder
                = new AlertDialog.Builder(ctx);

        builder.setMessage(message);
        builder
                .setCancelable(false).setTitle(title)
                .setPositiveButton(
                        android.R.string.yes, (dialog, which) -> builder.setCancelable(true));
        builder.create().show();
    }

    /**
     * Returns the hour of day, 0 to 23, of an epoch-millisecond time in the Asia/Kolkata zone.
     * Both the calendar and the formatter are pinned to that zone, so the result doesn't depend on
     * the device; 1:30 pm there gives 13.
     */
    public static int calculatePositionInDay(long startTime) {
        Log.d(TAG, "calculatePositionInDay(), StartTime: " + startTime);
        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String time = " ";
        int tim = 0;

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        calendar.setTimeInMillis(startTime);
        time = format.format(calendar.getTime());
        tim = Integer.parseInt(time);

        return tim;
    }

    /**
     * Same hour-of-day calculation as calculatePositionInDay but in the device's default time
     * zone, because neither the calendar nor the formatter is given a zone; the same instant can
     * yield a different hour than the Kolkata version.
     */
    public static int calculatePositionInDays(long startTime) {
        Log.d(TAG, "calculatePositionInDay(), StartTime: " + startTime);
        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.getDefault());
        String time = " ";
        int tim = 0;

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        time = format.format(calendar.getTime());
        tim = Integer.parseInt(time);

        return tim;
    }

    /**
     * Returns which slot of its hour a time falls in, each slot being mean plus buffer minutes
     * long: the Kolkata minute is divided by that length with integer division. Minute 45 with
     * mean 20 and buffer 10 gives 45 / 30 = 1, the second slot; a mean plus buffer of zero makes
     * the division throw ArithmeticException.
     */
    public static int calculatePositionInHour(long startTime, int mean, int buffer) {
        Log.d(TAG, "calculatePositionInHour(), StartTime: " + startTime + ", Mean is: " + mean + ", Buffer: " + buffer);
        SimpleDateFormat format = new SimpleDateFormat("mm", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String time = " ";
        int tim = 0;

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        calendar.setTimeInMillis(startTime);
        time = format.format(calendar.getTime());
        tim = Integer.parseInt(time) / (mean + buffer);

        return tim;
    }

    public static void clearValues() {
        isFavFetchFromNetwork = false;
        isMemberFetchFromNetwork = false;
    }

    /**
     * Capitalises the first character of each space-separated word, leaves the rest of the word as
     * it is, and joins the words with single spaces, skipping the empty pieces that runs of spaces
     * produce. "  blue  sky " becomes "Blue Sky", and null gives an empty string.
     */
    public static String convertIntoUpperCase(String text) {
        Log.d(TAG, "convertIntoUpperCase(), Text is: " + text);
        if (text == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String[] splitString = text.trim().split(" ");
        for (String s : splitString) {
            if (s.length() >= 2) {
                stringBuilder.append(s.substring(0, 1).toUpperCase());
                stringBuilder.append(s.substring(1));
            } else if (s.length() == 1) {
                stringBuilder.append(s.toUpperCase());
            } else {
                continue;
            }
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().trim();
    }

    /**
     * Maps the Kolkata-zone day of the week onto the reversed index constants above, for example
     * Monday to 6 and Friday to 2; Calendar yields only the seven day values, so the -1 default is
     * not reached.
     */
    public static int getDayIndex(long timeInMillis) {
        Log.d(TAG, "getDayIndex(), TimeInMillis: " + timeInMillis);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        calendar.setTimeInMillis(timeInMillis);
        int index;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                index = SUNDAY;
                break;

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

            default:
                index = -1;
                break;
        }
        return index;
    }

    /**
     * Returns the lower-cased text after the last dot, so "Scan.PDF" gives "pdf"; a name without a
     * dot has lastIndexOf -1, so the whole name comes back lower-cased.
     */
    public static String getExtension(String fileName) {
        return fileName.
                substring(fileName.lastIndexOf(".") + 1)
                .toLowerCase();
    }

    /**
     * Copies a week grid into a JSON array of seven arrays of 24 numbers, row i at index i. The
     * input must have at least 7 rows of at least 24 entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public static JSONArray getJSONArray(int[][] bookedPositions) {
        Log.d(TAG, "getJSONArray()");
        JSONArray jsonArrayMain = new JSONArray();
        for (int i = 0; i < 7; i++) {
            JSONArray jsonArray = new JSONArray();
            for (int j = 0; j < 24; j++) {
                jsonArray.put(bookedPositions[i][j]);
            }
            try {
                jsonArrayMain.put(i, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return jsonArrayMain;
    }

    /**
     * Formats a duration in seconds at its largest unit only. 3725 gives hours 1 and minutes 2, so
     * "1:02 hrs" with the seconds dropped; 125 gives "2 min" and 45 gives "45 sec". Zero returns
     * "0 sec" early, while any negative value fails every test and returns an empty string.
     */
    public static String getSecondOrMinuteOrHour(int sec) {
        if (sec == 0) {
            return sec + " sec";
        }
        int hours = sec / 3600,
                minutes = (sec % 3600) / 60,
                seconds = sec % 60;

        if (hours > 0) {
            // Pads minutes under ten so 1 hour 5 minutes reads "1:05 hrs" rather than "1:5 hrs".
            if (minutes < 10) {
               return hours + ":0" + minutes +" hrs";
            }
            return hours + ":" + minutes +" hrs";
        } if (minutes > 0){
            return minutes+" min";
        }
        return seconds > 0 ? seconds + " sec" : "";
    }

    /**
     * Returns the first entry whose day matches the given day ignoring case. When day is null or
     * nothing matches, it returns the first entry of the list. An empty list makes get(0) throw,
     * and an entry with a null day throws on toUpperCase.
     */
    public static MeanBuffers getSelectedMeanBuffer(List<MeanBuffers> meanBuffers, String day) {
        Log.d(TAG, "getSelectedMeanBuffer(), SelectedDay: " + day);
        MeanBuffers selectedMeanBuffer = null;
        if (day != null) {
            for (int i = 0; i < meanBuffers.size(); i++) {
                if (meanBuffers.get(i).getDay().toUpperCase().equals(day.toUpperCase())) {
                    return meanBuffers.get(i);
                }
            }
        }
        selectedMeanBuffer = meanBuffers.get(0);
        return selectedMeanBuffer;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that changes it changes the key
     * every later request uses.
     */
    public static byte[] getSymmetricKey() {
        Log.d(TAG, "getSymmetricKey()");
        return mSymmetricKey;
    }

    /**
     * Hides the keyboard using the focused view's window token when the activity has one, falling
     * back to the given view's token; the view must be non-null for that fallback.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        Log.d(TAG, "hideSoftKeyboard()");
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus() != null ?
                        activity.getCurrentFocus().getWindowToken() : view.getWindowToken(),
                0
        );
    }

    /**
     * Bolds only the first case-insensitive match of the search text in the message and returns
     * the spanned copy; with no match the message comes back unstyled. Searching "City Hospital"
     * for "hos" bolds indices 5 to 8, end exclusive.
     */
    public static SpannableStringBuilder highlightSearchResult(String message, String toBeHighlightedStr) {
        Log.d(TAG, "Method:highlightSearchResult() is being called with searchName : " + message);

        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        boolean areEqual = message.toLowerCase().contains(toBeHighlightedStr.toLowerCase());

        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        if (areEqual) {
            int startSelection = message.toLowerCase().indexOf(toBeHighlightedStr.toLowerCase()) ;
            int endSelection = startSelection + toBeHighlightedStr.length();
            // SPAN_INCLUSIVE_INCLUSIVE makes text later inserted at either edge of the bold run
            // bold as well.
            ssb.setSpan(
                    boldSpan,
                    startSelection,
                    endSelection,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    public static boolean isEmailValid(String email) {
        Log.d(TAG, "isEmailValid(), Email is: " + email);
        String regExpn =
                "^[\\w_\\.+-]+@([\\w_-]+\\.)+[\\w_]{2,}$";

        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches())
            return true;
        else
            return false;
    }

    /**
     * Reports whether the system battery saver is on, returning false when the power service can't
     * be obtained.
     */
    public static boolean isPowerSaveModeEnable(Context context) {
        Log.d(TAG, "isPowerSaveModeEnable: ");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            if(powerManager.isPowerSaveMode()) {
                Log.d(TAG, "isPowerSaveModeEnable: "+powerManager.isPowerSaveMode());
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    public static String makeUrlHttpsIfNot(String url) {
        Log.d(TAG, "makeUrlHttpsIfNot(): url " + url);
        if (url == null || url.trim().length() == 0)
            return url;
        if (!url.contains("https") && (url.contains("http") || url.contains("HTTP"))) {
            url = url.replaceFirst("(?i)^http:", "https:");
        }
        Log.d(TAG, "makeUrlHttpsIfNot(): return url " + url);
        return url;
    }

    /**
     * Builds a fresh header map holding only the saved token under X-access-token; request classes
     * below return it from getHeaders.
     */
    public static Map<String, String> putTokenIntoHeader(Context context) {
        Log.d(TAG, "putTokenIntoHeader()");
        Map<String, String> params = new HashMap<String, String>();
        String token = PreferencesHelper.getStringParameter(context, "token", null);
        params.put("X-access-token", token);
        return params;
    }

    /**
     * Splits the trimmed text on single spaces and rejoins the pieces with "%20", so every space
     * becomes one separator and "a  b" with two spaces gives "a%20%20b". Blank input gives an
     * empty string, and null throws on trim.
     */
    public static String replacingSpaceWithPercentileTwenty(String text) {
        Log.d(TAG, "replacingSpaceWithPercentileTwenty(), Text is: " + text);
        StringBuilder stringBuilder = new StringBuilder();
        String txt = text.trim();
        String[] splitTxt = txt.split(" ");
        List<String> stringList = Arrays.asList(splitTxt);
        for (int i = 0; i < stringList.size() - 1; i++) {
            stringBuilder.append(splitTxt[i]);
            stringBuilder.append("%20");
        }
        stringBuilder.append(splitTxt[stringList.size() - 1]);

        return stringBuilder.toString();
    }

    /*Encodes each %20-separated part of the search text for use in a URL*/
    public static String encodeSearchText(String searchString) {
        // The limit of -1 keeps trailing empty parts, so a text ending in "%20" keeps that
        // separator after encoding.
        String[] parts = searchString.split("%20", -1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                builder.append("%20");
            try {
                // Each part is form-encoded on its own, so a space becomes + and a % becomes %25
                // while the %20 separators stay literal: "a b%20c&d" gives "a+b%20c%26d". UTF-8 is
                // a charset every Java platform must support, so the fallback to the raw part is
                // not expected to run.
                builder.append(URLEncoder.encode(parts[i], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                builder.append(parts[i]);
            }
        }
        return builder.toString();
    }

    private static void setDialogShown(boolean isShown) {
        isDialogShown = isShown;
    }

    /**
     * Returns the amount as a string grouped with commas. Empty input comes back empty, and a null
     * flag fails when it is unboxed. The first branch rounds to a whole number with no scaling,
     * while the second keeps up to two decimals.
     */
    public static StringBuilder setTotalAmountInRupees(String totalAmount, Boolean isAmountInPaise) {
        Log.d(TAG, "Method : setTotalAmountInRupees() is called");
        if (totalAmount.equalsIgnoreCase("")) {
            return new StringBuilder(totalAmount);
        }
        if (isAmountInPaise) {
            // Rounds to the nearest whole number and strips the sign so that commas are placed by
            // digit count only; the sign is put back at the end.
            int i = Math.round(Float.parseFloat(totalAmount));
            boolean numberIsNegative = false;
            if (i < 0) {
                numberIsNegative = true;
                i = -i;
            }

            StringBuilder a = new StringBuilder(String.valueOf(i));
            // Inserts a comma five digits from the end, then one three digits from the end, so
            // there are two commas at most. 1234567 becomes "12,34567" and then "12,34,567", while
            // 123456789 becomes "1234,56,789".
            if (a.length() > 5) {
                a.insert(a.length() - 5, ",");
            }

            if (a.length() > 3) {
                a.insert(a.length() - 3, ",");
            }
            if (numberIsNegative) {
                a.insert(0, "-");
            }

            return a;
        } else {
            // DecimalFormat with "##.##" keeps up to two decimals and drops trailing zeros, so
            // 1234567.891 formats as "1234567.89" and 250.50 as "250.5". The split on the dot then
            // separates the whole digits from the fractional ones.
            DecimalFormat df2 = new DecimalFormat("##.##");
            String amountTotal = String.valueOf(df2.format(Double.parseDouble(totalAmount)));
            String[] amountValue = amountTotal.split("\\.");

            // The length excludes a minus sign so the grouping tests count digits only. The insert
            // positions are measured from the end of the string, which keeps the sign in front:
            // "-1234567" becomes "-12,34567" and then "-12,34,567".
            int amountLength = amountValue[0].replace("-", "").length();
            StringBuilder b = new StringBuilder(amountValue[0]);

            if (amountLength > 5) {
                b.insert(amountValue[0].length() - 5, ",");
            }

            if (amountLength > 3) {
                b.insert(b.length() - 3, ",");
            }
            // Whole amounts return without a decimal point; otherwise the fractional digits are
            // appended after a dot.
            if (amountValue.length == 1) {
                return b;
            } else
                return b.append(".").append(amountValue[1]);

        }
    }

    /**
     * Replaces the shared key; passing null makes the next request method run a key exchange
     * first.
     */
    public static void setmSymmetricKey(byte[] mSymmetricKey) {
        KeyUtils.mSymmetricKey = mSymmetricKey;
    }

    /**
     * Shows a dialog that Back can close: its positive button runs r and its negative button only
     * dismisses. The dialog is returned so the caller can dismiss it later.
     */
    public static AlertDialog showAlertCloseDialog(Runnable r, String msg, Context ctx, String btn, String cancel) {
        Log.d(TAG, "showAlertDialog(), Message is: " + msg);
        String message = msg;
        AlertDialog.Builder builder
                = new AlertDialog.Builder(ctx);

        builder.setMessage(message);
        builder
                .setCancelable(true)
                .setPositiveButton(
                        btn, (dialog, which) -> {
                            r.run();
                        })
                .setIcon(R.drawable.ic_error_icon);
        builder
                .setNegativeButton
                        (cancel, (dialog, which) -> {
                            dialog.dismiss();
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Logs an analytics event named by item, with an empty parameter bundle.
     */
    public static void triggerClickEvent(FirebaseAnalytics mFirebaseAnalytics, String item) {
        Log.d(TAG, "triggerClickEvent(), Item is: " + item);
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(item, params);
    }


    /**
     * Like showAlertCloseDialog but with no negative button and no cancelling, so the positive
     * button, which runs r, is the only way to close it.
     */
    public static AlertDialog showAlertDialog(Runnable r, String msg, Context ctx, String btn) {
        Log.d(TAG, "showAlertDialog(), Message is: " + msg);
        String message = msg;
        AlertDialog.Builder builder
                = new AlertDialog.Builder(ctx);

        builder.setMessage(message);
        builder
                .setCancelable(false)
                .setPositiveButton(
                        btn, (dialog, which) -> {
                            r.run();
                        })
                .setIcon(R.drawable.ic_error_icon);


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Shows a Yes/No dialog that Back can't close. Yes runs r; No with a checkbox flips that
     * checkbox and records that the dialog was shown. With a null checkbox, No does nothing beyond
     * AlertDialog's own dismiss on click.
     */
    public static void showAlertDialogWithYesAndNoButton(Runnable r, String msg, Context ctx, CheckBox checkBox) {
        Log.d(TAG, "showAlertDialogWithYesAndNoButton(), Message is: " + msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(
                        R.string.yes_text, (dialog, which) -> {
                            r.run();
                        })
                .setNegativeButton(

                        R.string.no_text, (dialog, which) -> {
                            if (checkBox != null) {
                                //Set flag as dialog is showing.
                                setDialogShown(true);
                                //Set the state of disabled checkbox untill permission is granted from user.
                                checkBox.setChecked(!checkBox.isChecked());

                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Renders page 0 of a PDF into a new bitmap sized to the page's point dimensions and returns
     * it. It returns null when the file can't be opened or no renderer is built. The renderer is
     * built only when SDK_INT is strictly greater than 21, so on API 21 itself the method returns
     * null.
     */
    @TargetApi(21)
    public static Bitmap showPdfFirstPage(File file) {
        ParcelFileDescriptor mFileDescriptor = null;
        try {
            mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Create a new renderer

        if (mFileDescriptor != null) {
            PdfRenderer mPdfRenderer = null;
            if (Build.VERSION.SDK_INT > 21) {
                try {
                    mPdfRenderer = new PdfRenderer(mFileDescriptor);
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // Open the first page of the PDF
            PdfRenderer.Page mCurrentPage = null;
            if (mPdfRenderer != null) {
                mCurrentPage = mPdfRenderer.openPage(0);
            }
            // Reached when no renderer was built, so no renderer owns the descriptor and it is
            // closed directly here.
            if (mCurrentPage == null) {
                try {
                    mFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Important: the destination bitmap must be ARGB (not RGB).
            Bitmap bitmap = Bitmap.createBitmap(mCurrentPage.getWidth(), mCurrentPage.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                // The page is closed before the renderer because PdfRenderer refuses to close
                // while a page is open; closing the renderer also closes the descriptor it took
                // over.
                mCurrentPage.close();
                // Close the renderer
                mPdfRenderer.close();
            }
            return bitmap;

        }
        return null;
    }

    /**
     * Shows a progress dialog that Back and outside taps can't dismiss and returns it, so the
     * caller must dismiss it. The cancel settings are applied after show() and take effect on the
     * dialog already showing.
     */
    public static ProgressDialog showProgressDialog(final Activity activity, String mStatus) {
        Log.d(TAG, "showProgressDialog(), Message is: " + mStatus);
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(mStatus);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    /**
     * Starts the key exchange by posting this device's public key. On reply it derives the shared
     * key from the server's public key, stores it hex-decoded, saves the session token, and calls
     * apiInterface.onSuccess with the caller's requestParams and tag unchanged. Any failure clears
     * the key, saves the placeholder token "public_key_error" and calls onFailure with a null
     * error. That covers a network error and any exception in the reply handling, including one
     * thrown by onSuccess itself.
     */
    public static void updatePublicKeyToServer(Context context, ApiInterface apiInterface, String tag, JSONObject requestParams) {
        Log.d(TAG, "updatePublicKeyToServer()");
        String publicKey;
        JSONObject jsonObj = new JSONObject();

        try {
            publicKey = ECDH_KeyGeneration.getPublicKey();
            Log.i(TAG, "updatePublicKeyToServer(): public key generated");
            // A JSONException here is only logged, and the request still goes out with whatever
            // fields were put before it.
            jsonObj.put("status", "Inactive");
            jsonObj.put("device_public_key", publicKey);
            jsonObj.put("device_id", "null");
            Log.i(TAG, "updatePublicKeyToServer(): JSON Object prepared");
        } catch (JSONException e) {
            Log.i(TAG, "updatePublicKeyToServer(): Exception occurred before request: " + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, UrlConstants.POST_PUBLIC_KEY_TO_SERVER, jsonObj, response -> {

                    Log.i(TAG, "updatePublicKeyToServer(): Response received");
                    String symmetricKey = null;
                    try {
                        // The key is set before onSuccess runs, so a request method called back
                        // from onSuccess finds it non-null and sends its request instead of
                        // exchanging again.
                        symmetricKey = ECDH_KeyGeneration.getAppSymmertricKeys(response.getString("server_public_key"));
                        mSymmetricKey = Hex.decode(symmetricKey);
                        PreferencesHelper.saveToken(context, response.getString("session"));
                        apiInterface.onSuccess(response, requestParams, tag);
                        Log.d(TAG, "updatePublicKeyToServer(): Symmetric Key received");
                    } catch (Exception e) {
                        Log.d(TAG, "updatePublicKeyToServer(): Exception occurred after response:" + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        mSymmetricKey = null;
                        PreferencesHelper.saveToken(context, "public_key_error");
                        apiInterface.onFailure(null, requestParams, tag);
                    }
                }, error -> {
                    Log.d(TAG, "updatePublicKeyToServer(): onErrorResponse:" + error.toString());
                    mSymmetricKey = null;
                    PreferencesHelper.saveToken(context, "public_key_error");
                    apiInterface.onFailure(null, requestParams, tag);
                });
        // 30-second timeout. With -1 retries, Volley's DefaultRetryPolicy has no attempt left
        // after the first failure, so the request is sent once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        BelmelorPatientApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Takes the part after the last slash with %20 turned back into spaces, ending one character
     * before the URL's end. It then replaces every occurrence of the text after the first dot with
     * "pdf". "host/a/My%20File.pdf" gives "My File.pd", the extension "pd", and then "My
     * File.pdf". A name with no dot has the whole name replaced by "pdf".
     */
    public String getFileNameFromUrl(String downloadedUrl) {
        Log.d(TAG, "getFileNameFromUrl() uri "+ downloadedUrl);
        String finalURLReplaceSpace = downloadedUrl.replaceAll("%20"," ");
        String urlSubString = finalURLReplaceSpace.substring(finalURLReplaceSpace.lastIndexOf("/") + 1,finalURLReplaceSpace.length() -1);
        String ext = urlSubString.substring(urlSubString.indexOf(".")+1);
        Log.d(TAG,"getFileNameFromUrl() fileName "+ urlSubString.replace(ext,"pdf"));
        return urlSubString.replace(ext,"pdf");
    }

    /**
     * Derives the same name as getFileNameFromUrl, then removes underscores, lower-cases it, and
     * removes every "prescription", or else every "report", before adding a fixed prefix.
     * "host/a/Lab_Report_1.pdf" gives "Lab_Report_1.pdf", then "labreport1.pdf", then "lab1.pdf"
     * with the prefix in front.
     */
    public String getPdfFileNameFromUrl(String uri) {
        Log.d(TAG, "getFileNameFromUrl() uri "+ uri);
        String finalURLReplaceSpace = uri.replaceAll("%20"," ");
        String urlSubString = finalURLReplaceSpace.substring(finalURLReplaceSpace.lastIndexOf("/") + 1,finalURLReplaceSpace.length() -1);
        String ext = urlSubString.substring(urlSubString.indexOf(".")+1);
        Log.d(TAG,"getFileNameFromUrl() fileName "+ urlSubString.replace(ext,"pdf"));
       String fileName = urlSubString.replace(ext,"pdf").replaceAll("_","").toLowerCase();
       if(fileName.contains("prescription")){
           fileName = fileName.replace("prescription","");
       }else if (fileName.contains("report")){
           fileName = fileName.replace("report","");

       }
       fileName = "P76346R86335T63465"+fileName;

        return fileName;
    }

    /**
     * Called back after a key exchange started by this instance. The tag "video_call_ack" resends
     * the video call acknowledgement with the saved parameters. Every other tag is taken as the
     * OTP request and re-runs requestForOTPSMS, with mContext cast to Activity. A missing key in
     * requestParams makes getString throw, which updatePublicKeyToServer's catch treats as a
     * failed exchange.
     */
    @Override
    public void onSuccess(JSONObject response,  JSONObject requestParams, String tag) throws JSONException {
        if (tag.equalsIgnoreCase("video_call_ack")) {
            sendVideoCallAckToServer(requestParams.getString("doctor_id"),mContext, requestParams.getString("patient_id"), requestParams.getString("room_name"), requestParams.getString("call_status"));
        } else {
            requestForOTPSMS(requestParams.getString("phone_number"), (Activity)mContext, requestParams.getString("token"));
        }
    }

    /**
     * Empty, so a failed key exchange drops the pending video-call or OTP request with no retry
     * and no message.
     */
    @Override
    public void onFailure(VolleyError error,JSONObject requestParams,String tag){
    }

    /**
     * Sends a video call acknowledgement with the four values encrypted under the shared key,
     * running a key exchange first when there is no key. After that exchange, onSuccess calls back
     * with mContext rather than the context passed here.
     */
    public void sendVideoCallAckToServer(String doctorId, Context context, String patientId, String roomName, String callStatus) {
        Log.d(TAG, "sendVideoCallAckToServer(): Requesting for video call ack.");

        if (mSymmetricKey == null) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("doctor_id", doctorId);
                jsonObj.put("patient_id", patientId);
                jsonObj.put("room_name", roomName);
                jsonObj.put("call_status", callStatus);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // The parameters travel with the exchange under the tag "video_call_ack" so onSuccess
            // can rebuild this call.
            updatePublicKeyToServer(context, this, "video_call_ack", jsonObj);
        } else {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("patient_id",patientId);
                jsonObj.put("doctor_id", doctorId);
                jsonObj.put("room_name", roomName);
                jsonObj.put("call_status", callStatus);
            } catch (Exception je) {
                je.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(je);
                return;
            }
            StringRequest stringRequest = new StringRequest
                    (Request.Method.POST, UrlConstants.POST_VIDEO_CALL_ACK_TO_SERVER, response -> {
                        Log.d(TAG, "sendVideoCallAckToServer(): Response is: " + response);
                    }, error -> {
                        Log.d(TAG, "sendVideoCallAckToServer(): onErrorResponse is: " + error.toString());
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = KeyUtils.putTokenIntoHeader(context);
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    String encStr = "";
                    Map<String, String> paramsData = new HashMap<>();
                    byte[] symmatricKeyData = getSymmetricKey();
                    try {
                        String dataToBeSent = jsonObj.toString();
                        encStr = EncodeDecodeInstance.getInstance(symmatricKeyData).encText(dataToBeSent);
                        paramsData.put("video_call", encStr);
                    } catch (Exception e) {
                        Log.d(TAG, "getEncryptedData(): Exception occurred: " + e.toString());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                    return paramsData;
                }
            };
            // Same single-attempt policy as in updatePublicKeyToServer: a 30-second timeout and no
            // retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                    , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);
        }
    }
    /**
     * Requests an OTP SMS. With no key, it runs an exchange under the tag "request_otp" and
     * resumes through onSuccess. With a key, it fills the URL template with the phone number and
     * SMS token, each encrypted and then URL-encoded, and also posts an encrypted JSON body.
     */
    public void requestForOTPSMS(String mPhoneNumber, Activity activity, String smsToken) {
        Log.d(TAG, "requestForSMS(): Requesting for OTP SMS");

        if (mSymmetricKey == null) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("phone_number", mPhoneNumber);
                jsonObj.put("token", smsToken);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            updatePublicKeyToServer(activity, this, "request_otp", jsonObj);
        } else {

            String uri;
            JSONObject jsonObj = new JSONObject();
            try {

                // If encrypting either URL value fails, the outer catch returns without sending. A
                // failure only inside the inner JSON block is recorded, and the request still goes
                // out with the fields set so far.
                uri = UrlConstants.REQUEST_FOR_OTP_URL
                        .replace("<phone_number>", URLEncoder.encode(EncodeDecodeInstance.getInstance(getSymmetricKey()).encPhoneNumber(mPhoneNumber), "UTF-8"))
                        .replace("<sms_token>", URLEncoder.encode(EncodeDecodeInstance.getInstance(getSymmetricKey()).encText(smsToken), "UTF-8"));

                try {
                jsonObj.put("phone", mPhoneNumber);
                    jsonObj.put("country_code", new SessionManagerHelper(activity).getCountryCode());
                jsonObj.put("token", smsToken);
            }  catch (Exception  e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            } catch (Exception e) {

                Log.d(TAG, "requestForSMS(): Exception occurred while encrypting URL, Exception is: " + e.toString());
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, response -> {
                Log.d(TAG, "requestForSMS(): Response is: " + response);
            },error -> {
                Log.d(TAG, "requestForSMS(): onErrorResponse is: " + error.toString());
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    byte[] key = getSymmetricKey();
                    try {
                        String dataToBeSent = jsonObj.toString();
                        String encryptedData = EncodeDecodeInstance.getInstance(key).encText(dataToBeSent);
                        params.put("otp_phone", encryptedData);
                        Log.d(TAG, "Appt Encrypted: " + encryptedData);
                    } catch (Exception e) {
                        Log.d(TAG, "fetchupcomingapptFromNetwork");
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return params;
                }


                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = putTokenIntoHeader(activity);
                    return params;
                }

            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                    , -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            BelmelorPatientApplication.getInstance().addToRequestQueue(stringRequest);

        }

    }
    /**
     * Shows a long snackbar with its message centred; the action colour is read through mContext,
     * so the instance needs a live context.
     */
    public void setSnackBar(View v, String msg) {
        Log.d(TAG, "setSnackBar(), Message is: " + msg);
        Snackbar snackbar = Snackbar.make(v, msg, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary)).show();
    }

    /**
     * Shows a snackbar that stays until it is dismissed or its ALLOW action runs r, and returns it
     * so the caller can dismiss it.
     */
    public Snackbar showSnackBarWithActionButton(Runnable r, View v, String msg) {
        Snackbar snackbar = Snackbar.make(v, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("ALLOW", view -> {
            r.run();
        });
        snackbar.show();
        return snackbar;
    }

}
