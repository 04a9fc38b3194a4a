/*
 * Captures the generic type ArrayList<LastAddedRecords> so that Gson can build that list type from
 * JSON.
 */
package com.belmelor.patient.belmelor.activity;

import com.belmelor.patient.belmelor.model.LastAddedRecords;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Subclassing keeps the type argument available at runtime despite erasure.
 */
class LastAddedRecordsListToken extends TypeToken<ArrayList<LastAddedRecords>> {
}
