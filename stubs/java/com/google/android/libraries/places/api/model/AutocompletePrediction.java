package com.google.android.libraries.places.api.model;

/** Replacement for the Places SDK's prediction type (not served); only named as a field type. */
public abstract class AutocompletePrediction {
}
