/*
 * Contract for a source of card views by position, with a count and a base elevation.
 */
package com.belmelor.patient.belmelor.constants;

import androidx.cardview.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
