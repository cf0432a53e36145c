/*
 * Stand-in for com.pavelsikun:material-seekbar-preference, which no registry serves here: the
 * members this app calls, handed on to androidx.preference.SeekBarPreference.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

public class SeekBarPreferenceCompat extends SeekBarPreference {

    public SeekBarPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the value and stores it.
     */
    public void setCurrentValue(int value) {
        setValue(value);
    }
}
