/*
 * Four named resize modes; the enum holds no behaviour, so callers decide what each means.
 */
package com.belmelor.patient.belmelor.helper;

public enum ResizeMode {
    AUTOMATIC,
    FIT_TO_WIDTH,
    FIT_TO_HEIGHT,
    FIT_EXACT
}
