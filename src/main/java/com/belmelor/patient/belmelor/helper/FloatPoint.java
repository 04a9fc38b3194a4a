package com.belmelor.patient.belmelor.helper;

/**
 * A point with float coordinates, used to lay out the arrows of the circular seek bars.
 */
public class FloatPoint {
    public float x, y;
}
