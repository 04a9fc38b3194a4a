package com.belmelor.patient.belmelor.helper;

/**
 * Implemented by the dashboard's fragments: the activity hands its back press and its options menu
 * creation to the visible fragment.
 */
public interface BackPressInterFace {

    void onBackPressHandle();

    void onCreateOptionMenuHandle();
}
