/*
 * Captures ArrayList<DoctorDetailList> as a Gson type token for decoding the doctor_list array of
 * search responses.
 */
package com.belmelor.patient.belmelor.fragment;

import com.belmelor.patient.belmelor.model.DoctorDetailList;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

@SuppressWarnings("serial")
class InternationalDoctorListTypeToken extends TypeToken<ArrayList<DoctorDetailList>> {
    InternationalDoctorListTypeToken(DoctorListSearchFragment fragment) {}
}
