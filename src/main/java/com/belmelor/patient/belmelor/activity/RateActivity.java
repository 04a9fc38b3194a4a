/*
 * Collects a feedback rating on a single screen. Five option texts act as a single-choice list,
 * the fifth also reveals a free-text box, and a submit button sends the choice. initView binds the
 * views, routes every option and submit click to one EventCatcher, and reads the primary patient's
 * phone number from the session. On submit, if there is internet and an option is selected,
 * setStringOfDescription builds the description from the selected text. Utility.postFeedback then
 * sends it with the free text (only when option five is chosen), the phone number, and KeyUtils'
 * last appointment id and rating point, and the screen closes. Missing connectivity or no
 * selection only shows a snackbar.
 */
package com.belmelor.patient.belmelor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belmelor.patient.belmelor.R;
import com.belmelor.patient.belmelor.helper.ConnectivityUtils;
import com.belmelor.patient.belmelor.helper.KeyUtils;
import com.belmelor.patient.belmelor.helper.Log;
import com.belmelor.patient.belmelor.helper.SessionManagerHelper;
import com.belmelor.patient.belmelor.helper.Utility;

import java.util.HashMap;

public class RateActivity extends AppCompatActivity {

    private static final String TAG = RateActivity.class.getSimpleName();
    /**
     * Which option is chosen is held in each view's own selected flag; EventCatcher keeps at most
     * one of them selected.
     */
    TextView rateText1,rateText2,rateText3,rateText4,rateText5;
    Button submitButton;
    EditText feedbackEditText;
    /**
     * description starts empty and is filled in by setStringOfDescription just before posting.
     */
    String phoneNumber,description = "";
    Toolbar toolbar;
    private KeyUtils mKeyUtils;
    private LinearLayout mParentLayout;

    /**
     * Getting phone number for primary patient
     *
     * @return phoneNumber Returns phoneNumber for given member of patient
     */
    private String getPrimaryPatientPhoneNo() {
        Log.d(TAG, "getPrimaryPatientPhoneNo(): Fetch phone number for primary patient");
        SessionManagerHelper mSession = new SessionManagerHelper(this);
        HashMap<String, String> details = mSession.getUserDetails();
        // HashMap.get returns null when the session has no "phonenumber" entry, and that null is
        // what gets posted.
        return details.get("phonenumber");
    }
    /**
     * Initializing views
     * Getting phone number for primary patient
    */
    private void initView() {
        Log.d(TAG, "initView(): Initializing views");
        mKeyUtils = new KeyUtils(this);
        mParentLayout = (LinearLayout)findViewById(R.id.feedback_parent_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rateText1 = (TextView)findViewById(R.id.rate_list_text1);
        rateText2 = (TextView)findViewById(R.id.rate_list_text2);
        rateText3 = (TextView)findViewById(R.id.rate_list_text3);
        rateText4 = (TextView)findViewById(R.id.rate_list_text4);
        rateText5 = (TextView)findViewById(R.id.rate_list_text5);
        submitButton =(Button)findViewById(R.id.rate_submit);
        feedbackEditText =(EditText)findViewById(R.id.rate_multiline);
        feedbackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The error appears once the text reaches 1000 characters and clears below that.
                // It only marks the field; it does not stop typing or submitting.
                if (charSequence.length() >= 1000){
                    feedbackEditText.setError(getString(R.string.max_char_1000));
                }else {
                    feedbackEditText.setError(null);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        EventCatcher eventCatcher = new EventCatcher();
        rateText1.setOnClickListener(eventCatcher);
        rateText2.setOnClickListener(eventCatcher);
        rateText3.setOnClickListener(eventCatcher);
        rateText4.setOnClickListener(eventCatcher);
        rateText5.setOnClickListener(eventCatcher);
        submitButton.setOnClickListener(eventCatcher);
        // The phone number is read once here and reused for every submit on this screen.
        phoneNumber = getPrimaryPatientPhoneNo();
        getIntent().getBooleanExtra("pointattained",false);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /*
    * Setting up string of description from the texts of the selected options
    * */
    private void setStringOfDescription() {
        Log.d(TAG,"setStringOfDescription()");
        // Only option one assigns instead of appending, so selecting it resets description.
        // Because a click deselects the previous option, one option is selected at a time, and
        // description ends up as that option's text: with option three chosen it becomes "" + its
        // text.
        if (rateText1.isSelected())  description = rateText1.getText().toString();
        if (rateText2.isSelected())  description = description + rateText2.getText().toString();
        if (rateText3.isSelected())  description = description + rateText3.getText().toString();
        if (rateText4.isSelected())  description = description + rateText4.getText().toString();
        if (rateText5.isSelected())  description = description + rateText5.getText().toString();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d(TAG, "onBackPressed(): onBackPressed called");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): onCreate called");
        setContentView(R.layout.rate_feedback);
        initView();
    }

    private class EventCatcher implements View.OnClickListener {

        /**
         * The option chosen by the last click; null until the first click, so there is nothing to
         * deselect at first.
         */
        TextView lastSelectedView;
         /**
         * @param textView TextView selected
         *                 Selects the given view and deselects the previously selected one
         */
        private void textViewSelection(TextView textView) {
            Log.d(TAG, "INNER CLASS: EventCatcher, Method:textViewSelection()");
            // Clears the previous choice and restores its divider colour, which keeps the options
            // single-choice.
            if (lastSelectedView != null){
                lastSelectedView.setSelected(false);
                lastSelectedView.setTextColor(getResources().getColor(R.color.divider));
            }

            // Only option five shows the free-text box. Other options hide it with INVISIBLE,
            // which keeps its space in the layout; text typed earlier stays in the box but is sent
            // only while option five is selected.
            if (textView.getId()== (R.id.rate_list_text5)){
                feedbackEditText.setVisibility(View.VISIBLE);
            }
            else if (feedbackEditText.getVisibility() == View.VISIBLE) {
                feedbackEditText.setVisibility(View.INVISIBLE);
            }
            // The clicked option is marked and coloured after the old one is cleared, so clicking
            // the same option twice leaves it selected.
            textView.setSelected(true);
            textView.setTextColor(getResources().getColor(R.color.replaced_primary_color));
            lastSelectedView = textView;
        }


        @Override
        public void onClick(View view) {
            Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()");

            // Any click first drops the soft keyboard if the feedback box holds focus.
            if (feedbackEditText.isFocused()){
                KeyUtils.hideSoftKeyboard(RateActivity.this,feedbackEditText);
            }

            int id = view.getId();
            switch (id){

                case R.id.rate_submit :

                    Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()  Submit button clicked");

                    // Without connectivity nothing is posted; the user only sees a snackbar and
                    // the selection is kept.
                    if (!ConnectivityUtils.isInternetAvailable(getApplicationContext())) {

                        mKeyUtils.setSnackBar(mParentLayout, getString(R.string.no_internet_snack_bar));
                    } else {

                        // Submission needs one option chosen; otherwise the else branch shows the
                        // fill-the-form snackbar.
                        if (rateText1.isSelected() || rateText2.isSelected() || rateText3.isSelected() ||
                                rateText4.isSelected() || rateText5.isSelected()) {

                            setStringOfDescription();
                            Utility utility = new Utility();
                            // Free text is sent only when option five is chosen; any other choice
                            // posts an empty string.
                            utility.postFeedback(description,rateText5.isSelected() ? feedbackEditText.getText().toString() : "",phoneNumber,
                                    false, KeyUtils.mLastAppointmentId,KeyUtils.mRatingPoint,RateActivity.this,false);

                            // The screen closes right after the post is started and does not wait
                            // for its result.
                            onBackPressed();
                            break;

                        } else {
                            mKeyUtils.setSnackBar(mParentLayout, getString(R.string.please_fill_the_feedback_form));
                        }
                    }
                    break;
                // All five option cases share the same handling: mark the clicked view and update
                // the free-text box's visibility.
                case R.id.rate_list_text1 :
                    Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()  1st Text clicked");
                    textViewSelection((TextView)view);
                    break;

                case R.id.rate_list_text2 :

                    Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()  2nd Text clicked");
                    textViewSelection((TextView)view);
                    break;

                case R.id.rate_list_text3 :

                    Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()  3rd Text clicked");
                    textViewSelection((TextView)view);
                    break;

                case R.id.rate_list_text4 :

                    Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()  4th Text clicked");
                    textViewSelection((TextView)view);
                    break;

                case R.id.rate_list_text5 :
                    Log.d(TAG,"INNER CLASS: EventCatcher, Method:onClick()  5th Text clicked");
                    textViewSelection((TextView)view);
                    break;
            }
        }
    }
}
