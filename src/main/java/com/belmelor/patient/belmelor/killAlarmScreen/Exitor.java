package com.belmelor.patient.belmelor.killAlarmScreen;

import android.app.Activity;
import android.os.Bundle;

import com.belmelor.patient.belmelor.helper.Log;

/**
 * Started in a new, cleared task that is left out of recents: it closes at once, taking the
 * alarm screen's task with it.
 */
public class Exitor extends Activity {

    private static final String TAG = Exitor.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(): closing the alarm screen");
        finish();
    }
}
