/*
 * A preference fragment that fills itself from the preferences_draw XML resource inside
 * onCreatePreferences, which the preference library calls during creation.
 */
package com.x32.pixel.color.number.coloring.book.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.x32.pixel.color.number.coloring.book.R;

public class SettingsDrawFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_draw);
    }

}
