/*
 * Declares one operation, getClone, which returns another Prototype.
 */
package com.belmelor.patient.belmelor.model;

public interface Prototype {

    public abstract Prototype getClone();
}
