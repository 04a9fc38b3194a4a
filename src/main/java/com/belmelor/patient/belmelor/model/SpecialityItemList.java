/*
 * Fixed list of nine medical specialities, each pairing two drawable resources with a display name
 * held as plain text.
 */
package com.belmelor.patient.belmelor.model;

import androidx.annotation.DrawableRes;

import com.belmelor.patient.belmelor.R;

public enum SpecialityItemList {
    ONE(R.drawable.ic_ent, R.drawable.ic_ent_active,"ENT"),
    TWO(R.drawable.ic_obg, R.drawable.ic_obg_active, "Gynecologist"),
    THREE(R.drawable.ic_dentist, R.drawable.ic_dentist_active, "Dentist"),
    FOUR(R.drawable.ic_dermatologist,R.drawable.ic_dermatologist_active, "Dermatologist"),
    FIVE(R.drawable.ic_homeopathic,R.drawable.ic_homeopathic_acitve, "Homeopathic"),
    SIX(R.drawable.ic_physician,R.drawable.ic_physician_active, "Physician"),
    SEVEN(R.drawable.ic_pediatrician,R.drawable.ic_pediatrician_active, "Pediatrician"),
    EIGHT(R.drawable.ic_ortho,R.drawable.ic_ortho_active, "Ortho"),
    NINE(R.drawable.ic_ophthalmologist,R.drawable.ic_ophthalmologist_active, "Ophthalmologist");

    private static final String TAG = "SpecialityItemList";
    private final int mSelectedResId;
    private final String mSpecialityNameResid;
    private final int mUnSelectedResid;

    public int getmUnSelectedResid() {
        return mUnSelectedResid;
    }

    /**
     * The first drawable becomes mSelectedResId, which getDrawableId returns, and the second
     * becomes mUnSelectedResid. For ONE that gives ic_ent and ic_ent_active respectively.
     */
    SpecialityItemList(@DrawableRes int resId,@DrawableRes int ResId, String nameResId) {
        mSelectedResId = resId;
        mUnSelectedResid = ResId;
        mSpecialityNameResid = nameResId;
    }

    @DrawableRes
    public int getDrawableId() {
        return mSelectedResId;
    }

    public String getNameForAccessibility() {
        // Built from the ordinal, so the order of the constants matters. THREE has ordinal 2 and
        // yields "SpecialityItemList 21", because the "1" is appended as text rather than added.
        return TAG + " " + this.ordinal() + "1";
    }

    public String getmSpecialityNameResid() {
        return mSpecialityNameResid;
    }
}
