package com.belmelor.patient.belmelor.model;

/**
 * An entry of a doctor's "gallery", filled by Gson. The app reads none of its fields.
 */
public class Gallery {
}
